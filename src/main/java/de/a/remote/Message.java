/*
 * Carries one event from the remote modules to list and browser panels: a type code, an optional
 * row id and a value whose meaning depends on the type. Each typed getter returns the value only
 * when the type matches, and otherwise null. If the value is of the wrong class, the getter logs
 * the error and also returns null.
 */
package de.a.remote;

import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class Message {
	private static Logger log = LoggerFactory.getLogger(Message.class);

	public static int TYPE_HEADER = 0;
	public static int TYPE_LIST = 1;
	public static int TYPE_ICON = 2;
	public static int TYPE_ICON_ID = 3;
	public static int TYPE_COMMAND = 4;
	public static int TYPE_MESSAGE = 5;
	public static int TYPE_END = 6;

	private int type;
	private int id;
	private Object value;

	public Message(int type) {
		this.type = type;
		this.id = -1;
		this.value = null;
	}

	/**
	 * Used for events aimed at one row, e.g. TYPE_COMMAND with row 3 and the icon to draw there;
	 * the other constructors leave the id at -1.
	 */
	public Message(int type, int id, Object value) {
		this.type = type;
		this.id = id;
		this.value = value;
	}
	
	public Message(int type, Object value) {
		this.type = type;
		this.id = -1;
		this.value = value;
	}
	
	public final int getType() {
		return type;
	}

	public final String[] getStringArray() {
		if (type == TYPE_LIST) {
			try {
				return (String[]) value;
			} catch (Exception e) {
				log.error("getStringArray(): error", e);
			}
		}
		return null;
	}
	
	public final int getId() {
		return id;
	}

	public final Image getIcon() {
		if (type == TYPE_ICON || type == TYPE_COMMAND) {
			try {
				return (Image) value;
			} catch (Exception e) {
				log.error("getIcon(): error", e);
			}
		}
		return null;
	}
	
	public final Integer getIconId() {
		if (type == TYPE_ICON_ID) {
			try {
				return (Integer) value;
			} catch (Exception e) {
				log.error("getIconId(): error", e);
			}
		}
		return null;
	}
	
	public final String getMessage() {
		if (type == TYPE_MESSAGE) {
			try {
				return (String) value;
			} catch (Exception e) {
				log.error("getMessage(): error", e);
			}
		}
		return null;
	}
}
