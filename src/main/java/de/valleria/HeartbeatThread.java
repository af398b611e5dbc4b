/*
 * Sends an HB command to the current ActivityThread target, then waits that target's getIdleMillis
 * before sending the next one. With no target it blocks until setTarget or requestStop notifies
 * it. requestStop ends run for good, because nothing clears the stopped flag.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Periodically sends a heart beat to the current target in an independent thread.<br>
 * After stopping it cannot be started again.
 */
public class HeartbeatThread extends Thread {

	static Logger log = LoggerFactory.getLogger(HeartbeatThread.class);
	private ActivityThread target = null;
	private boolean stopped = false;

	public HeartbeatThread() {
		 setPriority(Thread.NORM_PRIORITY + 2);
	}

	public final void requestStop() {
		stopped = true;
		synchronized (this) {
			this.notify();
		}
	}

	public final void setTarget(ActivityThread mgr) {
		target = mgr;
		synchronized (this) {
			this.notify();
		}
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				while (target == null && !stopped) { // wait for a target
					synchronized (this) {
						try {
							if (target == null && !stopped)
								this.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				if (stopped)
					break;

				try {
					// waitFirst false selects TCP in ConnectionManager2, and transmit sends
					// nothing there until login has succeeded.
					target.transmit("HB", null, 0, false, false); // directly use TCP
					synchronized (this) {
						try {
							// setTarget or requestStop ends this wait early, so a new target or a
							// stop takes effect at once.
							this.wait(target.getIdleMillis());
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e) {
					log.warn("run(): exception while executing heart beat thread: " + e);
				}
			}
		} catch (Exception e) {
			log.fatal("run(): exception while executing thread: ", e);
			e.printStackTrace();
		}
	}
}
