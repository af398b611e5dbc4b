/*
 * Touch-pad page made of a ScaledPanel surface, a MessageLabel and a VolumeSlider placed along the
 * bottom edge. The surface reports to this panel through EventHandler. Drags accumulate per
 * direction until a step is reached and then send one NP.Up, Down, Left or Right command. Direct
 * codes send up, down, epg, play-selected or info commands through connection.sendEncrypted.
 * Accumulators are cleared whenever the panel is shown or hidden.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import java.util.Vector;

public class PadPanel extends MenuPanel implements EventHandler
{
	private static Logger log = LoggerFactory.getLogger(PadPanel.class);
	/**
	 * Read through getEventMask by the ScaledPanel constructor, so it becomes the touch surface's
	 * state.
	 */
	private static final int focusMask = FLAG_BIT_6 | FLAG_BIT_7 | FLAG_BIT_9 | FLAG_BIT_2 | FLAG_BIT_4 | FLAG_BIT_3;
	private int rightAccum;
	private int upAccum;
	private int downAccum;
	private int leftAccum;
	private float verticalScale = 360.0f / MainScreen.scale(360);
	private float horizontalScale = 360.0f / MainScreen.scale(360);
	private int horizontalStep = 25;
	private int verticalStep = 25;
	RemoteMidlet midlet;
	NextPvrTab tab;
	ScaledPanel touchPad;
	MessageLabel scrollBar;
	VolumeSlider keypad;

	public PadPanel(RemoteMidlet midlet, NextPvrTab content) 
	{
		super(content);
		setTitle("Pad");
		this.midlet = midlet;
		tab = content;
		setFlag(1, false);
		helpPage = "help_nextpvr_pad";
		// touchPad forwards its gestures to handleScaledGesture after multiplying coordinates by its own
		// scale, which starts at 1.
		touchPad = new ScaledPanel(this, this);
		touchPad.setFillColor(Theme.frameDark);
		touchPad.setVisible(true);
		addChild(touchPad);
		scrollBar = new MessageLabel(this, 1);
		scrollBar.setVerticalAlign(3);
		scrollBar.setEndColor(Theme.selectedEdge);
		scrollBar.setStartColor(Theme.selected);
		scrollBar.setAlignment(0);
		scrollBar.animated = true;
		scrollBar.setVisible(true);
		addChild(scrollBar);
		keypad = new VolumeSlider(this, content, true);
		keypad.setVisible(true);
		addChild(keypad);
	}
	
	@Override
	public final void layout()
	{
		// E.g. margin 5 and height 500 with an 80-pixel keypad: actionHeight is 10, the keypad top
		// is at posY + 410 and the touch surface height is 400, leaving 10 pixels above the keypad
		// and 10 below it. The MessageLabel sits inside the surface's top-left, inset 20 across
		// and 10 down, at twice its reported height.
		final int actionHeight = margin * 2; 
		keypad.setSize(width - actionHeight * 2, 80 * MainScreen.shortSide / 360);
		keypad.setPosition(posX + actionHeight, posY + height - actionHeight - keypad.height);
		touchPad.setBounds(posX, posY, width, (height - (keypad.height + actionHeight * 2)));
		scrollBar.setSize(touchPad.width - actionHeight * 2, scrollBar.getHeight(touchPad.width - actionHeight * 2) * 2);
		scrollBar.setPosition(touchPad.posX + actionHeight * 2, actionHeight + touchPad.posY);
	}
	
	@Override
	public final void handleScaledGesture(GestureEvent e) 
	{
		String command = null;
		// e.type holds the gesture code
		if (e.type == 16)
		{
			command = "NP.Up";
			RemoteMidlet.sleepFor(1);
		}
		else if (e.type == 18)
		{
			command = "NP.Down";
			RemoteMidlet.sleepFor(1);
		}
		else if (e.type == 13)
		{
			// Vertical drags add up in the matching direction and clear the other three totals.
			// When one reaches verticalStep (25), one command is sent and that total restarts at
			// 0, so remainders are dropped; e.g. steps of -10, -10, -10 send NP.Up on the third. A
			// value of 0 counts as downward and clears upward progress.
			int value = (int)(e.endY * verticalScale);
			if (value < 0)
			{
				upAccum -= value;
				rightAccum = 0;
				leftAccum = 0;
				downAccum = 0;
				if (upAccum >= verticalStep)
				{
					command ="NP.Up";
					RemoteMidlet.sleepFor(1);
					upAccum = 0;
				}
			}
			else
			{
				downAccum += value;
				rightAccum = 0;
				leftAccum = 0;
				upAccum = 0;
				if (downAccum >= verticalStep)
				{
					command = "NP.Down";
					RemoteMidlet.sleepFor(1);
					downAccum = 0;
				}
			}
		}
		else if (e.type == 10)
		{
			// Same scheme horizontally with horizontalStep; zero again counts toward the positive
			// direction.
			int value = (int)(e.endX * horizontalScale);
			if (value < 0)
			{
				leftAccum -= value;
				rightAccum = 0;
				downAccum = 0;
				upAccum = 0;
				if (leftAccum >= horizontalStep)
				{
					command ="NP.Left";
					RemoteMidlet.sleepFor(1);
					leftAccum = 0;
				}
			}
			else
			{
				rightAccum += value;
				leftAccum = 0;
				downAccum = 0;
				upAccum = 0;
				if (rightAccum >= horizontalStep)
				{
					command = "NP.Right";
					RemoteMidlet.sleepFor(1);
					rightAccum = 0;
				}
			}
		}
		else if (e.type == 1)
		{
			command = "NP.Epg";
			RemoteMidlet.sleepFor(1);
		}	
		else if (e.type == 2)
		{
			command = "NP.PlaySelected";
			RemoteMidlet.sleepFor(1);
		}	
		else if (e.type == 3)
		{
			command = "NP.Info";
			RemoteMidlet.sleepFor(1);
		}
		
		if (command != null)
			RemoteMidlet.connection.sendEncrypted(command);
	}
	
	@Override
	public final void collectTargets(Vector list, int x, int y)
	{
		if (x >= posX && y >= posY && x <= posX + width && y <= posY + height)
		{
			if (touchPad.containsPoint(x, y))
				list.addElement(touchPad);
			else if (keypad.containsPoint(x, y))
				list.addElement(keypad);
		}
	}
	
	@Override
	public final int getEventMask() 
	{
		return focusMask;
	}
	
	@Override
	public final void setVisible(boolean vis)
	{
		super.setVisible(vis);
		// Clearing here stops a partial drag from completing after the page was hidden and shown
		// again.
		rightAccum = 0;
		leftAccum = 0;
		downAccum = 0;
		upAccum = 0;
	}
	
	public final MessageLabel getScrollBar()
	{
		return scrollBar;
	}
	
	public final VolumeSlider getKeypad()
	{
		return keypad;
	}
}
