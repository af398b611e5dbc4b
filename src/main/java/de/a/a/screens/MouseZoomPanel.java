/*
 * Touch surface that turns gestures into SY.* mouse commands sent through
 * connection.sendEncrypted. Gesture codes map to move, click, double-click, hold and release
 * commands, and pinch updates turn into repeated zoom-in or zoom-out commands. Coordinates are
 * multiplied by scale before sending, and every event is then passed on to
 * ScaledPanel.handleEvent.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;

public class MouseZoomPanel extends ScaledPanel
{
	private static Logger log = LoggerFactory.getLogger(MouseZoomPanel.class);
	private float lastDistance;
	private float zoomInAccum;
	private float zoomOutAccum;
	private boolean leftHeld = false;
	private int zoomStep = 30;
	
	public MouseZoomPanel(ContainerPanel parent)
	{
		super(parent, null);
		state = FLAG_BIT_10 | FLAG_BIT_2 | FLAG_BIT_4 | FLAG_BIT_3 | FLAG_BIT_5 | FLAG_BIT_17 | FLAG_BIT_12;
		// scale is 360 divided by MainScreen.scale(360); if that call returned 720, screen
		// distances would be halved before being sent.
		scale = 360.0f / MainScreen.scale(360);
	}
	
	@Override
	public final void handleEvent(GestureEvent e)
	{
		String command = null;
		// e.type holds the gesture code
		if (e.type == 5)
			command = "SY.MouseMoveStart";
		else if (e.type == 6)
			command = "SY.MouseMove=" + (int)(e.endX * scale) + "," + (int)(e.endY * scale) + ",true";
		else if (e.type == 8)
			command = "SY.MouseMoveReset";
		else if (e.type == 1)
		{
			command = "SY.MouseClickLeft";
			RemoteMidlet.sleepFor(1);
		}	
		else if (e.type == 3)
		{
			command = "SY.MouseClickRight";
			RemoteMidlet.sleepFor(1);
		}	
		else if (e.type == 2)
		{
			command = "SY.MouseDoubleClick";
			RemoteMidlet.sleepFor(1);
		}
		else if (e.type == 4)
		{
			leftHeld = true;
			command = "SY.MouseHoldLeft";
			RemoteMidlet.sleepFor(1);
		}
		else if (e.type == 7 && leftHeld)
		{
			command = "SY.MouseReleaseLeft";
			RemoteMidlet.sleepFor(1);
			leftHeld = false;
		}
		else if (e.type == 22)
		{
			// Code 22 only records the length of the (endX, endY) vector as the reference for the
			// code 23 events that follow.
			lastDistance = (float)Math.sqrt(e.endX * e.endX + e.endY * e.endY);
		}
		else if (e.type == 23)
		{
			// pinch start sets last distance
			float distance = (float)Math.sqrt(e.endX * e.endX + e.endY * e.endY);
			float change = (distance - lastDistance) * scale;
			lastDistance = distance;
			
			// Movement in one direction accumulates while the other accumulator is cleared. Each
			// full zoomStep of 30 sends one command, and the remainder is kept; e.g. a change of
			// +70 sends SY.MouseZoomIn twice and leaves 10.
			if (change < 0)
			{
				zoomOutAccum = (zoomOutAccum - change);
				zoomInAccum = 0;
				while (zoomOutAccum >= zoomStep)
				{
					RemoteMidlet.connection.sendEncrypted("SY.MouseZoomOut");
					RemoteMidlet.sleepFor(0);
					zoomOutAccum -= zoomStep;
				}
			}
			else if (change > 0)
			{
				zoomInAccum = (zoomInAccum + change);
				zoomOutAccum = 0;
				while (zoomInAccum >= zoomStep)
				{
					RemoteMidlet.connection.sendEncrypted("SY.MouseZoomIn");
					RemoteMidlet.sleepFor(0);
					zoomInAccum -= zoomStep;
				}
			}
		}
		else
		{
			// do nothing right now
		}
		
		if (command != null)
			RemoteMidlet.connection.sendEncrypted(command);

		// ScaledPanel.handleEvent multiplies endX and endY by scale again in place, after this
		// method has already used them.
		super.handleEvent(e);
	}
}
