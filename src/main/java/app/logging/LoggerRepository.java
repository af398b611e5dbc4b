package app.logging;

/**
 * Repository holding the Logger objects used by the LoggerFactory class.
 */
public interface LoggerRepository {
	/**
	 * DefaultLoggerRepository returns the same Logger for every call with one name.
	 */
	Logger getLogger(String name);
	Logger getRootLogger();
	void log(String name, Level level);
}
