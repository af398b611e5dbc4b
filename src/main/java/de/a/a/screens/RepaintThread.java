/*
 * Timer thread for a ThumbnailScrollBar. It sleeps while the bar is not repeating, then waits in
 * 2-second windows for as long as wakeUp keeps setting pending. After a window with no wakeUp, it
 * clears repeating and repaints the bar's owner.
 */
package de.a.a.screens;

final class RepaintThread extends Thread {
	final ThumbnailScrollBar owner;
	boolean pending = false;

	RepaintThread(ThumbnailScrollBar parent) {
		owner = parent;
	}
	
	public final synchronized void wakeUp() {
		this.pending = true;
		this.notify();
	}

	@Override
	public final void run() {
		
		while (true) {
			synchronized (this) {
				while (!owner.repeating) {
					try {
						wait(); // may be interrupted
					} catch (Exception e) {
					}
				}
				
				// Each wakeUp during a window sets pending again and makes the loop wait another 2
				// s.
				while (owner.repeating && this.pending) {
					this.pending = false;
					try {
						this.wait(2000);
					} catch (Exception e) {}
				}			
			}
			
			owner.setRepeating(false);
			this.owner.owner.requestRepaint();
		}
	}
}
