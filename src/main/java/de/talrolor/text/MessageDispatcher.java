package de.talrolor.text;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Thread that hands queued events one by one to a {@link MessageHandler}
 */
public class MessageDispatcher extends Thread {
    private static Logger log = LoggerFactory.getLogger(MessageDispatcher.class);

    private QueuedEvent current = null; // most recent queued event
    private Vector queue = null;
    private MessageHandler handler;
    private boolean stopped = false;

    /**
     * The thread starts from the constructor after queue and handler are assigned, so run never
     * sees them null.
     */
    public MessageDispatcher(MessageHandler handler) {
        this.handler = handler;
        queue = new Vector();
        start();
    }

    /**
     * Public method to put a message in the queue
     * and to wake the thread.
     * @param event message event
     */
    public final synchronized void enqueue(QueuedEvent event) {
        // notify wakes the dispatcher if it is waiting on an empty queue.
        queue.addElement(event);
        notify();
    }

    public void run() {
        while (!stopped) {
            try {
                // Waits at most once per turn. If it wakes with the queue still empty,
                // firstElement throws and the outer catch logs it before the loop continues.
                synchronized(this) {
                    // if queue is empty, wait till
                    // being notified by poster
                    if (queue.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                }
                if (!stopped) {
                    synchronized(this) {
                        // get event from start of queue
                        current = (QueuedEvent)queue.firstElement();
                        queue.removeElementAt(0); // pop item
                    }
                    // Handled outside the lock, so enqueue is not blocked meanwhile. Events are
                    // handled one at a time in arrival order.
                    handler.handle(current);
                }
            } catch (Exception e) {
                // Exceptions, including those from the handler, are logged and the loop keeps
                // running.
                log.error("run(): exception while executing message queue: ", e);
                e.printStackTrace();
            }
        }
    }
}
