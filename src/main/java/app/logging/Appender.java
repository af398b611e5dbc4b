package app.logging;

/**
 * The log arguments match LogFormatter.format one for one.
 */
public interface Appender {

	boolean isEnabled();
	
	void start();

	void stop();

	void append(LogFormatter formatter);

	/**
	 * logs the given message on this appender.
	 * @param time the time when the log event was triggered
	 * @param level the level
	 */
	void log(String clientId, String parentLoggerName, long time, Level level, Object nodeValue, Throwable trace);

}
