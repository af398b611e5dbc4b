package app.logging;

/**
 * format takes the same arguments as Appender.log.
 */
public interface LogFormatter {

	void putProperty(String key, String value);
	
	String[] getPropertyNames();
	
	/**
	 * Formats the logging event as a String object.
	 *
	 * @param time the time of the logging event
	 * @param level the level of the logging event
	 * @param event the logging event data
	 * @return the formatted string
	 */
	String format(String clientId, String parentLoggerName, long time, Level level, Object event, Throwable trace);
}
