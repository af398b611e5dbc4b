package app.logging;

/**
 * The LoggerFactory is used to create and configure new Loggers.
 * It removes the need for a developer to know any details about the {@link LoggerRepository} or
 * <code>Logger</code> objects in order to use the logging service.
 */
public final class LoggerFactory {

	/**
	 * the repository to use for creating a Logger
	 */
	private static final LoggerRepository repository;
	
	
	static {
		// Bound once when the class loads, so every Logger from this factory shares one hierarchy.
		repository = DefaultLoggerRepository.getInstance();
	}
	
	
	/**
	 * gets the root Logger.
	 * 
	 * @return the root Logger
	 */
	public static Logger getRootLogger() {
		// return the root logger
		return repository.getRootLogger();
	}
	
	
	/**
	 * returns the Logger with the specified class name. It will create a new Logger
	 * with the given name if one does not already exist.
	 * @param clazz the Class to get the Logger for
	 * @return the Logger with the specified Class name
	 * @throws IllegalArgumentException if the class is null
	 */
	public static Logger getLogger(Class clazz) {
		// make sure the given class is not null
		if (clazz == null) {
		    // Fails with IllegalArgumentException, not a NullPointerException. The full class name
		    // is used, so its dots nest it under package nodes.
		    throw new IllegalArgumentException("The clazz must not be null.");
		}
		// return the logger for the class
		return getLogger(clazz.getName());
	}
	
	
	/**
	 * Returns the Logger named <code>name</code>.&nbsp;If the Logger does not already
     * exist, a new Logger is created with the specified <code>name</code>. 
	 * 
	 * @param name the Logger name
     * @return the Logger
	 * @throws IllegalArgumentException if the <code>name</code> is null
	 */
	public static Logger getLogger(String name) {
		// make sure the given name is not null
		if (name == null) {
		    throw new IllegalArgumentException("The Logger name must not be null.");
		}
		// Repeated calls with one name return the same Logger.
		return repository.getLogger(name);
	}
		
	
	/**
	 * The hierarchy is set up when this class loads; nothing is left to do here.
	 */
	public static void init() {
	}


	/**
	 * gets the repository used by this factory.
	 */
	static LoggerRepository getRepository() {
		// Package-private so only classes in the logging package can reach the repository.
		return repository;
	}


}
