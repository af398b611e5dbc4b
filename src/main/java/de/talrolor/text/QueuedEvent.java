/*
 * A plain holder for one queued event, with every field open to change by its users.
 */
package de.talrolor.text;

/**
 * An event waiting in a {@link MessageDispatcher} queue: a type and up to two parameters.
 */
public class QueuedEvent {
    /** event type, chosen by the handler */
    public int type;
    /** first parameter */
    public Object param;
    /** second parameter */
    public Object param2;
    /** the first parameter again, under the name some handlers read */
    public Object data;

    public QueuedEvent(int type, Object param) {
        // param2 stays null for an event built with one parameter.
        this(type, param, null);
    }

    public QueuedEvent(int type, Object param, Object param2) {
        this.type = type;
        this.param = param;
        this.param2 = param2;
        // data is copied from param only here; assigning param later leaves data holding the
        // earlier value.
        this.data = param;
    }
}
