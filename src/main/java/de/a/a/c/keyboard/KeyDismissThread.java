/*
 * A background thread, started by its constructor, that clears a key's popup text 100 ms after
 * schedule. At most one key waits: schedule first clears the popup of the key being timed, then
 * queues the new key and wakes the thread.
 */
package de.a.a.c.keyboard;

public final class KeyDismissThread extends Thread {
  Key current = null;

  Key pending = null;

  long timeout = 100L;

  boolean stopped = false;

  public KeyDismissThread() {
    start();
  }

  public final synchronized void schedule(Key key) {
    if (current != null) {
      current.popupText = null;
      current.requestRepaint();
      current = null;
    }

    pending = key;
    notify();
  }

  @Override
  public final void run() {
    try {
      while (!stopped) {
        try {
          synchronized (this) {
            while (!stopped) {
              if (pending == null) {
                try {
                  wait();
                }
                // ignore interruption
                catch (InterruptedException e) {}
              }

              if (pending != null) {
                current = pending;
                pending = null;
                break;
              }
            }

            if (!stopped) {
              // wait releases the monitor, so a schedule call during the timeout clears current
              // and wakes this early; the loop then picks up the new pending key.
              wait(timeout);

              if (current != null) {
                current.popupText = null;
                current.requestRepaint();
                current = null;
              }
            }
          }
        } catch (Exception e) {
          Key.LOG.error("run(): exception while executing thread: ", e);
          e.printStackTrace();
        }
      } // while
    } catch (Exception e) {
      Key.LOG.fatal("run(): exception while executing thread: ", e);
      e.printStackTrace();

    }
  } // run()
}
