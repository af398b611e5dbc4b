/*
 * Loggers carry a name and an optional level, while the appender list and the start time are
 * static and shared by all of them. Every logging method funnels into the private log, which
 * checks the effective level found through DefaultLoggerRepository. It then hands the event to
 * each enabled appender in the order they were registered. Appenders must be registered with
 * addAppender before any message reaches an output.
 */
package app.logging;

import java.util.Vector;

/**
 * A named logger in the hierarchy kept by {@link DefaultLoggerRepository}.
 * A message is passed to every registered {@link Appender} when its level is at least the
 * effective level of this logger (its own level, or the nearest one set above it).
 */
public final class Logger {

	/**
	 * the appenders every Logger writes to
	 */
	private static final Vector appenders = new Vector();

	/**
	 * time base for the log events
	 */
	private static final long startTime = System.currentTimeMillis();

	private final String name;
	/**
	 * Null until setLevel is called.
	 */
	private Level level;


	/**
	 * Package-private, so only classes of this package create Loggers.
	 */
	Logger(String name) {
		this.name = name;
	}


	/**
	 * @return the number of registered appenders
	 */
	public static int getAppenderCount() {
		return appenders.size();
	}


	/**
	 * @return the appender at the given index
	 */
	public static Appender getAppender(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to getAppenderCount() - 1.
		return (Appender)appenders.elementAt(index);
	}


	/**
	 * Registers an appender for all Loggers.
	 */
	public static void addAppender(Appender appender) {
		appenders.addElement(appender);
	}


	public final String getName() {
		return name;
	}


	public final void setLevel(Level level) {
		this.level = level;
	}


	/**
	 * @return the level set on this logger, or null
	 */
	public final Level getLevel() {
		return level;
	}


	/**
	 * @return the level of this logger or, if none is set, of the nearest ancestor that has one
	 */
	public final Level getEffectiveLevel() {
		Level effective = DefaultLoggerRepository.getInstance().getEffectiveLevel(this);
		// If the repository finds no level, the logger's own level is used, and that may also be
		// null.
		return effective != null ? effective : level;
	}


	/**
	 * @return true if a message at the given level is logged
	 */
	public final boolean isEnabled(Level test) {
		Level effective = getEffectiveLevel();
		// When no level is found anywhere, this is false for every level, so an unconfigured
		// logger stays silent.
		return effective != null && test.value >= effective.value;
	}


	/**
	 * @return true if trace messages are logged
	 */
	public final boolean isEnabled() {
		return isEnabled(Level.TRACE);
	}


	public final boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}


	public final void log(Level level, String message) {
		log(level, message, null);
	}


	/**
	 * logs the message at debug level.
	 */
	public final void log(String message) {
		log(Level.DEBUG, message, null);
	}


	public final void trace(String message) {
		log(Level.TRACE, message, null);
	}


	public final void debug(String message) {
		log(Level.DEBUG, message, null);
	}


	public final void debug(String message, Throwable t) {
		log(Level.DEBUG, message, t);
	}


	public final void info(String message) {
		log(Level.INFO, message, null);
	}


	public final void info(String message, Throwable t) {
		log(Level.INFO, message, t);
	}


	public final void warn(String message) {
		log(Level.WARN, message, null);
	}


	public final void warn(String message, Throwable t) {
		log(Level.WARN, message, t);
	}


	public final void error(String message) {
		log(Level.ERROR, message, null);
	}


	public final void error(String message, Throwable t) {
		log(Level.ERROR, message, t);
	}


	public final void fatal(String message) {
		log(Level.FATAL, message, null);
	}


	public final void fatal(String message, Throwable t) {
		log(Level.FATAL, message, t);
	}


	/**
	 * Left-over log guard without a message; does nothing.
	 */
	public final void debug() {
	}


	/**
	 * Left-over log guard without a message; does nothing.
	 */
	public final void trace() {
	}


	/**
	 * The appenders write at once; nothing is buffered here.
	 */
	public final void flush() {
	}


	/**
	 * Left-over timing mark; does nothing.
	 */
	public final void tick() {
	}


	private void log(Level level, Object message, Throwable t) {
		if (!isEnabled(level)) {
			return;
		}
		// Counts milliseconds since the Logger class was initialised, not wall-clock time.
		long time = System.currentTimeMillis() - startTime;
		for (int i = 0; i < appenders.size(); i++) {
			Appender appender = (Appender)appenders.elementAt(i);
			if (appender.isEnabled()) {
				// The logger name is passed both as the client id and as the logger name argument,
				// and the message goes through as an unformatted Object.
				appender.log(name, name, time, level, message, t);
			}
		}
	}


	@Override
	public final String toString() {
		return name;
	}
}
