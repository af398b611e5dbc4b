/*
 * Single-method callback that receives a HelpSettingsPage.
 */
package de.a.a.screens;

public interface EventSink
{
	public void handle(HelpSettingsPage event);
}
