package de.talrolor.ui.events;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Contains information about a pointer event.
 * <p>
 * Encapsulated events are:
 * <ul>
 * 		<li>press
 * 		<li>drag
 * 		<li>release
 * </ul>
 * @see PointerEventThread  
 */
public class PointerEvent {
	private static Logger log = LoggerFactory.getLogger(PointerEvent.class);
    /**
     * Kind values are used as indices into EVENT_NAMES, so the two must stay in the same order.
     */
    public static int PRESS= 0;
    public static int DRAG= 1;
    public static int RELEASE= 2;
	
	// Names of the event kinds
	public static String [] EVENT_NAMES={
		"pointerPressed",
		"pointerDragged",
		"pointerReleased"
	};

    public int x;
    public int y;
    public int kind;
    public int id;

    /**
     * Constructor.
     * @param x X-position of the pointer.
     * @param y Y-position of the pointer.
     * @param kind PointerEvent.PRESS, PointerEvent.DRAG, PointerEvent.RELEASE.
     * @param id Identifier of the pointer.
     */
    public PointerEvent(int x,int y,int kind,int id) {
    	this.x=x;
        this.y=y;
        this.kind=kind;
        this.id=id;
    }

    /**
     * Override to give the instance a representable string.
     */
    @Override
    public String toString() {
        String result="";
        // An unknown kind is logged, and the method returns "" instead of throwing.
        try {
        	result=EVENT_NAMES[kind]+": "+x+", "+y+" ("+id+")";
        } catch (Exception ex) {
        	log.error("toString(): event="+kind,ex);
        }
        return result;
    }
}
