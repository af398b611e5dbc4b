/*
 * Carries one recognised gesture as a plain mutable record: a numeric type, start and end
 * coordinates, velocities and a timestamp. The type indexes the name table, so valid types run
 * from 0, shown as undefined, to 25. The is-predicates group runs of type codes into pointer,
 * flick, drag and pinch families, and describe and toString turn an event into text.
 */
package de.talrolor.ui.events;

/**
 * Defines the necessary structure for containing data about gestures.
 * @see GestureListener
 * @see GestureTracker
 */
public final class GestureEvent
{
	// Display names of the gesture types
	private static String [] gestureNames={
		"<undefined>",
		"TAP", 
		"DOUBLE TAP", 
		"TAP + HOLD", 
		"DOUBLE TAP + HOLD", 
		"DRAG ALL START", 
		"DRAG ALL", 
		"DRAG ALL END", 
		"DRAG ALL RESET", 
		"DRAG LEFT-RIGHT START", 
		"DRAG LEFT-RIGHT", 
		"DRAG LEFT-RIGHT END", 
		"DRAG UP-DOWN START", 
		"DRAG UP-DOWN", 
		"DRAG UP-DOWN END", 
		"FLICK LEFT",
	    "FLICK_UP",
	    "FLICK_RIGHT",
	    "FLICK_DOWN",
		"POINTER PRESS",
		"POINTER DRAG",
		"POINTER RELEASE",
		"PINCH_START",
		"PINCH",
		"PINCH_END",
		"TRIPLETAP"
	};

    /**
     * Index into the name table; a value outside 0 to 25 makes describe and toString throw
     * ArrayIndexOutOfBoundsException.
     */
    public int type;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public float velocityX;
    public float velocityY;
    public long timestamp;

    public GestureEvent(int type, int startX, int startY, int endX, int endY, float velocityX, float velocityY, long timestamp) {
    	this.type=type;
        this.startX=startX;
        this.startY=startY;
        this.endX=endX;
        this.endY=endY;
        this.velocityX=velocityX;
        this.velocityY=velocityY;
        this.timestamp=timestamp;
    }

    /**
     * Types 19 to 21, the raw pointer press, drag and release.
     */
    public final boolean isPointer() {
        return 
            type==19||
            type==20||
            type==21;
    }

    /**
     * Types 15 to 18, one per flick direction.
     */
    public final boolean isFlick() {
        return 
            type==15||
            type==17||
            type==16||
            type==18;
    }

    
    /**
     * True for types 5 to 7 and 9 to 14; type 8, the drag-all reset, is not counted.
     */
    public final boolean isDrag() {
        return isDragLeftRight()||isDragUpDown()||isDragAll();
    }
    
    public final boolean isDragAll() {
        return 
            type==5||
            type==6||
            type==7;
    }
    
    public final boolean isDragLeftRight() {
        return 
            type==9||
            type==10||
            type==11;
    }
    
    public final boolean isDragUpDown() {
        return 
            type==12||
            type==13||
            type==14;
    }
	
    public final boolean isPinch() {
        return 
        	type==22||
            type==23||
            type==24;
    }
    
    /**
     * Drag events get their end point appended, e.g. type 10 with end (40,12) gives DRAG
     * LEFT-RIGHT(40,12); every other type yields only its name.
     */
    public final String describe() {
    	String result=gestureNames[type];
    	if (isDrag()) {
    		result+="("+endX+","+endY+")";
    	}
        return result;
    }
    
    @Override
    public final String toString() {
        // Unlike describe, always includes start, end and velocity whatever the type.
        return "Gesture: "+gestureNames[type]+" ("+startX+", "+startY+"), "+
        "d:("+endX+", "+endY+"), "+
        "v:("+velocityX+", "+velocityY+")";
    }
}
