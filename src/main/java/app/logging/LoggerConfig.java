/*
 * Installs a single console appender for all Loggers. The configured flag, read under the class
 * lock, keeps repeated or concurrent calls to configure from adding it twice.
 */
package app.logging;

/**
 * Sets up the default logging output.
 */
public final class LoggerConfig {

	private static boolean configured;


	/**
	 * Registers the console appender once.
	 */
	public static synchronized void configure() {
		if (!configured) {
			configured = true;
			Logger.addAppender(new ConsoleAppender());
		}
	}


	/**
	 * Writes the formatted log lines to System.out, which the platform passes on to its log.
	 */
	static final class ConsoleAppender extends AbstractAppender {

		@Override
		public void log(String clientId, String parentLoggerName, long time, Level level, Object nodeValue, Throwable trace) {
			if (formatter != null) {
				System.out.println(formatter.format(clientId, parentLoggerName, time, level, nodeValue, trace));
			}
			else {
				// Without a formatter, the line is the level, the logger name, the message and, if
				// present, the throwable.
				System.out.println(level + " " + parentLoggerName + " - " + nodeValue + (trace != null ? " " + trace : ""));
			}
		}
	}
}
