/*
 * Turns gestures on a pointer area covering the whole panel into MC. button ids, which are sent
 * encrypted over the shared connection. Some event types map straight to a key. Movement events
 * add their scaled distance to per-direction accumulators and fire a key each time one reaches the
 * threshold, and a move in another direction clears the others. A title label sits over the top,
 * but only the pointer area is returned as a hit target.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.valleria.ConnectionManager;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import java.util.Vector;

public class PadScreen extends MenuPanel implements EventHandler {
	
	private static Logger log = LoggerFactory.getLogger(PadScreen.class);
	RemoteMidlet app;
	MediaCenterScreen parent;

	private static final int actionFlags = BaseComponent.FLAG_BIT_10
										| BaseComponent.FLAG_BIT_9 
			                             | BaseComponent.FLAG_BIT_2 
			                             | BaseComponent.FLAG_BIT_3
			                             ; 
	
	MessageLabel  titleLabel;
	ScaledPanel  pointerArea;
	
	private int upAccum, downAccum, leftAccum, rightAccum; 
	/**
	 * Both factors convert scaled pixels to a 360 pixel reference: if scale(360) is 720, they are
	 * 0.5, so 60 pixels of motion count as 30 and fire one key.
	 */
	private float xScale = 360f / MainScreen.scale(360);
	private float yScale = 360f / MainScreen.scale(360);
	
	/** accumulated movement that triggers a key press */
	private int threshold = 30; 

	public PadScreen(RemoteMidlet app, MediaCenterScreen parent) {
		super(parent);
		setTitle("Pad");
		this.app = app;
		this.parent = parent;
		setFlag(1, false);
		helpPage   = "help_mediacenter_pad"; 
		
		this.titleLabel = new MessageLabel(this, 2);
		titleLabel.setEndColor(Theme.selectedEdge);
		titleLabel.setStartColor(Theme.selected);
		titleLabel.setVisible(true);
		
		pointerArea = new ScaledPanel(this, this);
		pointerArea.setVisible(true);
		addChild(pointerArea);
		
		addChild(titleLabel);
	}
	
	
	@Override
	public final void layout() {
		int margin = (int)(MainScreen.shortSide * 0.03);
		
		titleLabel.setSize(width - margin * 2, titleLabel.computeHeight(1));
		titleLabel.setPosition(posX + margin, posY + margin);
		
		pointerArea.setBounds(posX, posY, width, height);
	}
		
	@Override
	public final void handleScaledGesture(GestureEvent event) {
		// Stays null unless a key is due, so at most one id is sent per event.
		String buttonRef = null;

		// Type numbers are matched literally: 16 and 18 send Up and Down at once, 1 sends Ok and 2
		// sends Back; 6 uses both axes, 13 only the vertical distance and 10 only the horizontal
		// one.
		if (event.type  == 16) {
			buttonRef = "MC.Up";
			RemoteMidlet.sleepFor(1);
		} else	if (event.type == 18) {
			buttonRef = "MC.Down";
			RemoteMidlet.sleepFor(1);
		} else if (event.type == 6) {
			
			int y = (int) (event.endY * xScale);
			int x = (int) (event.endX * yScale);
			
			// The larger component decides the axis; a tie goes to the vertical axis.
			if (Math.abs(x) > Math.abs(y)) {
				if (x < 0) {
					// Leftward movement is negative, so it is subtracted to count up: moves of
					// -12, -10 and -9 give 12, 22 and 31, which fires Left and restarts the count
					// at 0.
					leftAccum -= x;
					rightAccum = 0;
					upAccum = downAccum = 0;

					if (leftAccum >= threshold) {
						
						buttonRef = "MC.Left";
						RemoteMidlet.sleepFor(1);
						leftAccum = 0;
					}
				} else {
					rightAccum += x;
					leftAccum = 0;
					upAccum = downAccum = 0;
					if (rightAccum >= threshold) {
						buttonRef = "MC.Right";
						RemoteMidlet.sleepFor(1);
						rightAccum = 0;
					}
				}
			} else {
				if (y < 0) {
					upAccum -= y;
					rightAccum = 0;
					leftAccum = downAccum = 0;

					if (upAccum >= threshold) {
						buttonRef = "MC.Up";
						RemoteMidlet.sleepFor(1);
						upAccum = 0;
					}
				} else {
					downAccum += y;
					rightAccum = 0;
					leftAccum = upAccum = 0;
					if (downAccum >= threshold) {
						buttonRef = "MC.Down";
						RemoteMidlet.sleepFor(1);
						downAccum = 0;
					}
				}
			}
		} else if (event.type == 13) {
			int y = (int) (event.endY * xScale);

			if (y < 0) {
				upAccum -= y;
				rightAccum = 0;
				leftAccum = downAccum = 0;

				if (upAccum >= threshold) {
					buttonRef = "MC.Up";
					RemoteMidlet.sleepFor(1);
					upAccum = 0;
				}
			} else {
				downAccum += y;
				rightAccum = 0;
				leftAccum = upAccum = 0;
				if (downAccum >= threshold) {
					buttonRef = "MC.Down";
					RemoteMidlet.sleepFor(1);
					downAccum = 0;
				}
			}
		} else if (event.type ==  10) {
			int x = (int) (event.endX * yScale);

			if (x < 0) {
				leftAccum -= x;
				rightAccum = 0;
				upAccum = downAccum = 0;

				if (leftAccum >= threshold) {
					
					buttonRef = "MC.Left";
					RemoteMidlet.sleepFor(1);
					leftAccum = 0;
				}
			} else {
				rightAccum += x;
				leftAccum = 0;
				upAccum = downAccum = 0;
				if (rightAccum >= threshold) {
					buttonRef = "MC.Right";
					RemoteMidlet.sleepFor(1);
					rightAccum = 0;
				}
			} 
		} else if (event.type == 1) {
			buttonRef = "MC.Ok";
			RemoteMidlet.sleepFor(1);
		} else if (event.type == 2) {
			buttonRef = "MC.Back";
			RemoteMidlet.sleepFor(1);
		}
		
		if (buttonRef != null) {
		
			ConnectionManager connection = RemoteMidlet.connection;
			connection.sendEncrypted(buttonRef);
		}
	}

	@Override
	public final void collectTargets(Vector v, int x, int y) {
		// The bounds test is inclusive on all four edges.
		if ( x >= posX && y >= posY 
		  && x <= posX + width  && y <= posY + height) 
		{
			if ( pointerArea.containsPoint(x, y)) {
				v.addElement(pointerArea);
			}
		}
	}

	@Override
	public final int getEventMask() {
		return actionFlags;
	}
	
	@Override
	public final void setVisible(boolean visibility) {
		super.setVisible(visibility);
		
		// Clearing the accumulators stops partial movement from before a show or hide counting
		// toward the next key.
		leftAccum = rightAccum = upAccum = downAccum = 0;
	}
	

	
	public final MessageLabel getMessageLabel() {
		return titleLabel;
	}

};
