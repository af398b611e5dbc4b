/*
 * Keeps a history of gesture events and derives a fling velocity from it.
 */
package de.talrolor.ui.events;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Used to process and relay gesture events.
 * @see GestureEvent
 */
public class GestureTracker {	
	private static Logger log=LoggerFactory.getLogger(GestureTracker.class);
	private static long minDelay=100; // millis
	public Vector history=new Vector();


	public final void clear() {
		history.removeAllElements();
	}
	
	public final void add(GestureEvent event) {
		history.addElement(event);
	}
	
	/**
	 * Fewer than two events give 0. Otherwise it walks back from the next-to-last event to the
	 * first one at least minDelay ms older than the last, or to the oldest, and divides the
	 * startX/startY change by the elapsed ms; e.g. 240 px over 120 ms gives 2.0. It returns vy for
	 * an up-down drag, vx for a left-right drag, else 0.
	 */
	public final float getFlingVelocity() {
		float result=0f;
		if (history.size()>=2) {
			int x2,y2;
			long t2;
			GestureEvent gesture=(GestureEvent) history.lastElement();
			t2=gesture.timestamp;
			x2=gesture.startX;
			y2=gesture.startY;
			int i=history.size()-2;
			while (i>=0) {
				gesture=(GestureEvent) history.elementAt(i);
				long t1=gesture.timestamp;
				int x1=gesture.startX;
				int y1=gesture.startY;
				long t=t2-t1;
				float vx=(float) (x2-x1)/t;
				float vy=(float) (y2-y1)/t;
				if (i==0||t>=minDelay) {
					if (gesture.isDragUpDown()) {
						result=vy;
						break;
					} else if (gesture.isDragLeftRight()) {
						result=vx;
						break;
					} else {
						break;
					}
				} else {
					i--;
				}
			}
		}
		return result;
	}
}
