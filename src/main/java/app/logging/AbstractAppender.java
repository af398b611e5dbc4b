/*
 * Base class for appenders: append stores the formatter that subclasses read in log, isEnabled
 * always answers true, and start and stop do nothing.
 */
package app.logging;

/**
 * Base of the appenders: keeps the formatter and is always open.
 */
public abstract class AbstractAppender implements Appender {

	/**
	 * the formatter for the log lines
	 */
	protected LogFormatter formatter;


	@Override
	public void append(LogFormatter formatter) {
		this.formatter = formatter;
	}


	@Override
	public boolean isEnabled() {
		return true;
	}


	@Override
	public void start() {
	}


	@Override
	public void stop() {
	}
}
