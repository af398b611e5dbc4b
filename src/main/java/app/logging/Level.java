package app.logging;

/**
 * A Level object is used to indicate a Loggers logging capability.
 * The basic levels are FATAL, ERROR, WARN, INFO, DEBUG and TRACE.
 */
public final class Level {
	public static final Level FATAL;
	public static final Level ERROR;
	public static final Level WARN;
	public static final Level INFO;
	public static final Level DEBUG;
	public static final Level TRACE;

	static {
		// A higher value means a more severe level: TRACE is lowest at 0 and FATAL highest at 16.
		FATAL = new Level(0x10, "FATAL");
		ERROR = new Level(0x08, "ERROR");
		WARN = new Level(0x04, "WARN");
		INFO = new Level(0x02, "INFO");
		DEBUG = new Level(0x01, "DEBUG");
		TRACE = new Level(0x00, "TRACE");
	}
	
	/**
	 * Always replaced by the constructor.
	 */
	private String label = "";
    int value;
    
    // prevent anyone else from creating a Level
    private Level(int value, String label) { 
    	this.value = value;
        this.label = label;
    }
    

    /**
     * Compares this object with the specified object for equality.
     */
    @Override
    public final boolean equals(Object o) {
    	boolean result = false;

        // make sure the given object is of the same type
        if (o instanceof Level) {
        	Level other = (Level)o;
            // Equality uses value alone, matching hashCode, for example WARN hashes to 4 + 217 =
            // 221.
            if (this.value == other.value) {
                // the levels are equal
                result = true;
            }
        }
        return result;
    }


    /**
     * Returns a hashcode for this object.
     */
    @Override
    public final int hashCode() {
    	// FATAL = 16, ERROR = 8, WARN = 4, INFO = 2, DEBUG = 1, TRACE = 0 
        return value + 217;
    }


    /**
     * Returns this object in String form.
     */
    @Override
    public final String toString() {
    	return label;
    }

}
