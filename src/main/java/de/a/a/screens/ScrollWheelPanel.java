/*
 * Scroll strip that turns vertical drag events (code 13) into SY.ScrollUp or SY.ScrollDown
 * commands once the scaled movement in one direction reaches 15. Other codes are ignored, and the
 * event is not passed on to ScaledPanel.handleEvent.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;

public class ScrollWheelPanel extends ScaledPanel
{
	private static Logger log = LoggerFactory.getLogger(ScrollWheelPanel.class);
	private int upAccum;
	private int downAccum;
	private int scrollStep = 15;
	
	public ScrollWheelPanel(ContainerPanel parent) 
	{
		super(parent, null);
		state = FLAG_BIT_7;
		scale = 360.0f / MainScreen.scale(360);
	}
	
	@Override
	public final void handleEvent(GestureEvent e)
	{
		String command = null;
		// vertical fling gesture
		if (e.type == 13)
		{
			int value = (int)(e.endY * scale);
			if (value < 0)
			{
				upAccum -= value;
				downAccum = 0;
				// The loop runs at most once per event because it clears the total, so e.g. a move
				// of -40 sends a single SY.ScrollUp and keeps no remainder; a value of 0 changes
				// nothing.
				while (upAccum >= scrollStep)
				{
					command ="SY.ScrollUp";
					RemoteMidlet.sleepFor(0);
					upAccum = 0;
				}
			}
			else if (value > 0)
			{
				downAccum += value;
				upAccum = 0;
				while (downAccum >= scrollStep)
				{
					command = "SY.ScrollDown";
					RemoteMidlet.sleepFor(0);
					downAccum = 0;
				}
			}
		}

		if (command != null)
			RemoteMidlet.connection.sendEncrypted(command);
	}
}
