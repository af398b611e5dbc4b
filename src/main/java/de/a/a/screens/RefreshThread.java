/*
 * Background thread that coalesces relayout requests for a MainScreen. signal sets a pending flag,
 * marks the owner as switching screens and wakes the thread; the thread clears the flag and
 * relayouts. It then clears the mark and refreshes the display when no new signal arrived
 * meanwhile, or when relayout throws.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

class RefreshThread extends Thread {
	
	private Logger log = LoggerFactory.getLogger(RefreshThread.class);
	
	private boolean pending = false;	
	
	final MainScreen owner;
	
	public RefreshThread(MainScreen ownwer) {
		this.owner = ownwer;
		setPriority(3);
	}
	
	public final synchronized void signal() {
		pending = true;
		owner.switchingScreen = true;
		notify();
	}

	@Override
	public void run() {
		for(;;) {
			
			try {
				
				synchronized (this) {
					while (!pending) {
						try {
							wait();
						} catch (Exception e) {}
					}
					
					pending = false;
				}

				
				owner.relayout();

				
				if (!pending) {
					synchronized (this) {
						
						owner.switchingScreen = false;
						RemoteMidlet.refreshDisplay();
					}
				}
				
			} catch (Exception e) {
				log.error("run()", e);
				
				synchronized (this) {
					owner.switchingScreen = false;

					RemoteMidlet.refreshDisplay();
				}
			}
		}
	}

};
