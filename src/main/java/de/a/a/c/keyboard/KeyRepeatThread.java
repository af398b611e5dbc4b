/*
 * A background thread, started by its constructor, that keeps calling onRepeat for the scheduled
 * key while that key stays pressed. schedule drops the current key, which ends a running loop at
 * its next check, and wakes the thread to take the new key.
 */
package de.a.a.c.keyboard;

import de.a.remote.RemoteMidlet;

public final class KeyRepeatThread extends Thread {
  long delay;

  int count;

  Key current = null;

  Key pending = null;

  long initialDelay = 120L;

  long minDelay = 60L;

  boolean stopped = false;

  public KeyRepeatThread() {
    start();
  }

  public final synchronized void schedule(Key key) {
    current = null;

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
              // The first repeat follows a 600 ms pause. A schedule call during that pause ends
              // the wait early and, because current is then null, the thread skips straight to the
              // new key.
              wait(600L);

              count = 0;

              while (current != null && current.pressed) {
                RemoteMidlet.sleepFor(1);

                if (current.shifted) {
                  current.listener.onRepeat(current.shiftedText);
                } else {
                  current.listener.onRepeat(current.text);
                }

                // The delay shrinks by 60/8 per repeat with integer division: count 1 gives 113 ms
                // and count 4 gives 90. From count 8 on it stays at 60.
                delay = initialDelay - count * (initialDelay - minDelay) / 8L;

                if (delay < minDelay) {
                  delay = minDelay;
                }

                wait(delay);

                count++;
              }

              current = null;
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
