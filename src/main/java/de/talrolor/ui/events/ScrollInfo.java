/*
 * Carries one scroll or click report for a GestureListener: position, timestamp, scroll amounts
 * and velocities, plus a state that indexes STATE_NAMES, where 0 means scrolling.
 */
package de.talrolor.ui.events;

import app.logging.Logger;
import app.logging.LoggerFactory;

public class ScrollInfo {
    private static Logger log = LoggerFactory.getLogger(ScrollInfo.class);
    public static final String [] STATE_NAMES={"SCROLLING","CLICK","DOUBLECLICK"};
    
    private int state;
    public int x, y;
    public long timestamp;
    public float scrollX, scrollY;
    public float velocityX,velocityY;

    public ScrollInfo(float scrollSpeed) {
    	log.trace();

    	this.state=0; 
        // Position and timestamp of -1 mark them as unset; toString omits the position while x is
        // negative.
        this.x=-1; this.y=-1;
        this.timestamp=-1;
        this.scrollX=0; this.scrollY=scrollSpeed;
        velocityX=0; velocityY=0;
    }
    
    
    public final int getState() {
    	return state;
    }
    
    @Override
    public String toString() {
    	String result="";
    	if (state>=0&&state<STATE_NAMES.length) {
    		result+=STATE_NAMES[state];
    	}
    	if (x>=0) result+=", x="+x+", y="+y;
    	if (scrollX!=0||scrollY!=0) {
    		result+=", sX="+scrollX+", sY="+scrollY+", vX="+velocityX+", vY="+velocityY;
    	}
    	return result;
    }
	
}
