/*
 * Receives gestures after a ScaledPanel scales them, and supplies that panel's state mask.
 */
package de.a.a.screens;

import de.talrolor.ui.events.GestureEvent;

public interface EventHandler
{
	public void handleScaledGesture(GestureEvent e);
	public int getEventMask();
}
