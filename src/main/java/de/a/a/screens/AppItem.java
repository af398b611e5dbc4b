/*
 * Describes an item exposing its name, click listener and selectable, pressed and enabled state.
 */
package de.a.a.screens;

public interface AppItem
{
    String getName();

    boolean isSelectable();

    CommandReceiver getClickListener();

    boolean isPressed();

    boolean isEnabled();
}
