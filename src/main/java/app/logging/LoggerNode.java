/*
 * Nodes form a tree linked through parent and the children list. getLevel reads the level of the
 * attached Logger, so a gap node without a Logger counts as having no level.
 */
package app.logging;

import java.util.Vector;

/**
 * A node of the logger hierarchy: one part of a dotted logger name. A node made only to fill a
 * gap in the name (e.g. "b" for "a.b.C") has no Logger until one with its full name is asked for.
 */
final class LoggerNode {

	final String name;
	LoggerNode parent;
	Logger logger;
	private final Vector children = new Vector();


	LoggerNode(String name) {
		this(name, null);
	}


	LoggerNode(String name, Logger logger) {
		this.name = name;
		this.logger = logger;
	}


	/**
	 * @return the child node with the given name part, or null
	 */
	LoggerNode findChild(String name) {
		// Linear search; when two children share a name, the first one added wins.
		for (int i = 0; i < children.size(); i++) {
			LoggerNode child = (LoggerNode)children.elementAt(i);
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}


	void addChild(LoggerNode child) {
		children.addElement(child);
	}


	void setParent(LoggerNode parent) {
		this.parent = parent;
	}


	/**
	 * @return the level of this node's logger, or null if it has none
	 */
	Level getLevel() {
		return logger != null ? logger.getLevel() : null;
	}


	Logger getLogger() {
		return logger;
	}
}
