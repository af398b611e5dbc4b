package de.a.a.screens;

/**
 * Receiver for named commands and for typed events carrying an arbitrary value.
 */
public interface EventHandler2
{
    boolean onCommand(String command);

    boolean handleEvent(String type, Object value);
}
