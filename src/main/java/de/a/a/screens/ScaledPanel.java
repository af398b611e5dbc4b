/*
 * Gesture-receiving rectangle that multiplies each event's end coordinates by scale and hands the
 * event to an optional EventHandler. It paints a fill colour unless hide was called. When
 * highlighted is set, it also draws the last event's description at its centre.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.Colour;

public class ScaledPanel extends BaseComponent
{
	private static Logger log = LoggerFactory.getLogger(ScaledPanel.class);
	protected float scale = 1;
	protected boolean highlighted = false;
	protected boolean visible3 = true;
	protected GestureEvent event;
	protected Colour fillColor = Theme.selected;
	private EventHandler listener;
	
	public ScaledPanel(ContainerPanel owner, EventHandler listener2)
	{
		super(owner);
		listener = listener2;
		// With a listener, the listener's mask becomes state; without one, the inherited state
		// stays and subclasses assign their own afterwards.
		if (listener != null)
			state = listener.getEventMask();
	}
	
	public final void hide()
	{
		visible3 = false;
	}
	
	public final void setScale(float scale2)
	{
		scale = scale2;
	}
	
	@Override
	public final void paint(Graphics canvas) 
	{
		if (isVisible())
		{
			try
			{
				if (visible3)
				{
					canvas.setColor(fillColor.getRgb());
					canvas.fillRect(posX, posY, width, height);
				}
				
				if (highlighted && event != null)
				{
					canvas.setFont(MainScreen.fontNormal);
					canvas.setColor(230, 230, 230);
					canvas.drawString(event.describe(), posX + width / 2, posY + height / 2, 65);
				}
			} catch (final Exception e)
			{
				e.printStackTrace();
				log.error("paint(): exception: ", e);
				canvas.setColor(0xff0000);
				canvas.setFont(MainScreen.fontSmall);
				canvas.drawString("ERROR", 0, 0, 0);
			}
		}
	}
	
	public final void setFillColor(Colour fillColor2)
	{
		fillColor = fillColor2;
	}
	
	@Override
	public void handleEvent(GestureEvent e)
	{
		// The event is changed in place, so the listener, the stored event and any caller still
		// holding it all see scaled values; with scale 1 they are unchanged.
		e.endX *= scale;
		e.endY *= scale;
		if (listener != null)
			listener.handleScaledGesture(e);
		
		if (highlighted)
		{
			// Only the latest event is kept, and a repaint is requested so its description is
			// shown.
			event = e;
			requestRepaint();
		}
	}
}
