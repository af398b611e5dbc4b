/*
 * Receives string commands and typed events, each call returning a boolean result.
 */
package de.a.a.screens;

public interface CommandReceiver
{
    boolean onCommand(String command);

    boolean handleEvent(String type, Object value);
}
