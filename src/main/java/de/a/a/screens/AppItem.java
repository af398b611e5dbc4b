package de.a.a.screens;

/**
 * Describes one application entry with its name and state flags.
 */
public interface AppItem
{
    String getName();

    boolean isSelectable();

    EventHandler2 getClickListener();

    boolean isPressed();

    boolean isEnabled();
}
