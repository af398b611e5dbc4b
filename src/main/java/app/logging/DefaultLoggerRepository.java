package app.logging;

import java.util.Hashtable;

/**
 * Manages the Logger hierarchy.
 */
final class DefaultLoggerRepository implements LoggerRepository {

	/**
	 * Created eagerly when the class loads, so there is exactly one hierarchy.
	 */
	private static DefaultLoggerRepository instance = new DefaultLoggerRepository();
	
	private LoggerNode root;
	// dictionary contains all LoggerNode objects
	private Hashtable loggers;
	
	
	private DefaultLoggerRepository() {
		// Holds only leaf nodes, keyed by the full logger name.
		loggers = new Hashtable(43);
		
		// create the root Logger object and rootNode and set the objects
		Logger rootLogger = new Logger("");
		// The root has a level, so the effective-level walk ends there for every node linked under
		// it.
		rootLogger.setLevel(Level.DEBUG);
		root = new LoggerNode("", rootLogger);
	}
	

	/**
	 * returns instance of this class
	 * @return instance
	 */
	public static DefaultLoggerRepository getInstance() {
		return instance;
	}
	

	/**
	 * Add new Logger to the hierarchy.
	 * @param newLogger the Logger to add
	 */
	private synchronized void addLogger(Logger newLogger) {
	    String loggerName = newLogger.getName();
	    LoggerNode pNode;
		pNode = root;
	    int start = 0;
	    // For example, "a.b.C" creates or reuses nodes a and b, then adds a leaf C under b.
	    int dot = loggerName.indexOf('.');
	    // step through the Logger name, dividing it at '.' characters.
	    while (dot != -1) {
		    // get the node name.
		    String nodeName = loggerName.substring(start, dot);
	    	start = dot+1;
	    	// see if the node already exists.
	    	LoggerNode childNode = pNode.findChild(nodeName);
	    	
	    	// if it does not exist, create a new LoggerNode to fill the gap.
	    	if (childNode == null) {
	    		childNode = new LoggerNode(nodeName);
	    		// set the new parent and child nodes
	    		childNode.setParent(pNode);
	    		pNode.addChild(childNode);
	    	}
	    	// set this node as the parent for the next node.
	    	pNode = childNode;
	    	// find the next dot
	    	dot = loggerName.indexOf('.', start);
	    }
	    String leafName = loggerName.substring(start, loggerName.length());
	    LoggerNode childNode = pNode.findChild(leafName);
	    if (childNode != null) {
	    	// a gap node made for an earlier, longer name takes the Logger, so its children stay under it
	    	childNode.logger = newLogger;
	    }
	    else {
	    	childNode = new LoggerNode(leafName, newLogger);
	    	// set the new parent and child nodes
	    	childNode.setParent(pNode);
	    	pNode.addChild(childNode);
	    }
	    
	    // Only the leaf is registered; the gap nodes for a and b are reached through parent links
	    // alone.
	    loggers.put(loggerName, childNode);
	}

	
	public final Level getEffectiveLevel(Logger logger) {
		// get the LoggerNode containing the Logger
		LoggerNode logNode = (LoggerNode)loggers.get(logger.getName());
		Level level = null;

		// travel up the hierarchy until we find a Level or we reach the root.
		while (level == null && logNode != null) {
			level = logNode.getLevel();
			logNode = logNode.parent;
		}
		return level;
	}


	@Override
	public final synchronized Logger getLogger(String name) {
		// Synchronized with addLogger, so two threads asking for one new name get the same Logger.
		LoggerNode logNode = (LoggerNode)loggers.get(name);
		Logger newLogger;
		if (logNode == null) {
			newLogger = new Logger(name);
			addLogger(newLogger);
		}
		else {
			newLogger = logNode.getLogger();
		}
		return newLogger;
	}


	@Override
	public final void log(String name, Level level) {
		getLogger(name).setLevel(level);
	}


	@Override
	public final Logger getRootLogger() {
		return root.logger;
	}
}
