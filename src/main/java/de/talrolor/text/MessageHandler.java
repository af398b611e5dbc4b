package de.talrolor.text;

/**
 * Receives the events queued in a MessageDispatcher.
 */
public interface MessageHandler {
    /**
     * Handles a single message item.
     * @param item the message item
     */
    public void handle(QueuedEvent item);
}
