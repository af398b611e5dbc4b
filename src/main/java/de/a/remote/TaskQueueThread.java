/*
 * Runs queued app-item actions one at a time and repeats an action while its item stays pressed.
 * enqueue appends an item and notifies. run waits for work, removes the head, lets the item's
 * click listener veto the first action, then passes the item name to client.handleAction. For
 * selectable items it holds off for up to 200 ms, then repeats with a shrinking delay until the
 * item is released or another item is queued.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.AppItem;

import java.util.Vector;

public class TaskQueueThread extends Thread
{
    private static Logger log = LoggerFactory.getLogger(TaskQueueThread.class);
    long delay;
    int step;
    Vector queue = null;
    AppItem current = null;
    /**
     * The repeat delay starts at 200 ms and shrinks toward 100 ms.
     */
    long initialDelay = 200, minDelay = 100;
    boolean stopped = false;
    /**
     * True when the queue was empty at the last check; repeating continues only while it stays
     * true.
     */
    boolean hasPending = true;
    RemoteMidlet client;

    public TaskQueueThread(RemoteMidlet client)
    {
        this.client = client;
        queue = new Vector();
        // The constructor starts the thread itself.
        start();
    }

    public final synchronized void enqueue(AppItem app)
    {
        queue.addElement(app);
        notify();
    }

    @Override
    public void run()
    {
        try
        {
            while (!stopped)
            {
                try
                {
                    // Loops until an item is present. Interrupts are ignored and the queue is
                    // checked again.
                    while (!stopped)
                    {
                        synchronized (this)
                        {
                            if (queue.size() == 0)
                            {
                                try
                                {
                                    wait();
                                }
                                catch (InterruptedException ex)
                                {
                                    //ignore
                                }
                            }

                            if (queue.size() > 0)
                            {
                                break;
                            }
                        }
                    }

                    if (!stopped)
                    {
                        synchronized (this)
                        {
                            // Reading and removing the head under the lock keeps enqueue from
                            // interleaving with it.
                            current = (AppItem) queue.firstElement();
                            queue.removeElementAt(0);
                        }

                        if (current.isEnabled())
                        {
                            RemoteMidlet.sleepFor(1);
                        }

                        boolean allow = true;

                        if (current.getClickListener() != null)
                        {
                            // A listener that returns false skips the first action. The repeats
                            // further below ignore the listener's result.
                            allow = current.getClickListener().onCommand(current.getName());
                        }
                        if (allow)
                        {
                            client.handleAction(current.getName());
                        }

                        //continuous press logic
                        if (current.isSelectable())
                        {
                            int i;
                            // Holds off for up to 4 × 50 ms = 200 ms, stopping early if the item
                            // is released or another item is queued.
                            for (i = 0; i < 4; i++)
                            {
                                sleep(50);
                                synchronized (this)
                                {
                                    hasPending = queue.isEmpty();
                                }

                                if (!current.isPressed() || !hasPending)
                                {
                                    break;
                                }
                            }

                            step = 0;
                            while (current.isPressed() && hasPending)
                            {
                                RemoteMidlet.sleepFor(1);

                                //repeated press logic
                                if (current.getClickListener() != null)
                                {
                                    current.getClickListener().onCommand(current.getName());
                                }
                                client.handleAction(current.getName());

                                // Uses integer arithmetic. Step 0 gives 200, step 5 gives 150, and
                                // step 10 or later gives 100, which the clamp then holds.
                                delay = initialDelay - step * (initialDelay - minDelay) / 10;
                                if (delay < minDelay)
                                {
                                    delay = minDelay;
                                }
                                sleep(delay);
                                step++;
                                synchronized (this)
                                {
                                    hasPending = queue.isEmpty();
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // The inner catch logs the exception and the outer loop moves on to the next
                    // item.
                    log.error("run(): exception while executing thread: ", ex);
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            log.fatal("run(): exception while executing thread: ", ex);
            ex.printStackTrace();
        }
    }
}
