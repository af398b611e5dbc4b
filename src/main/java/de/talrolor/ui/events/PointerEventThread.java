/*
 * Runs pointer input for a MainScreen on its own worker thread, so a caller of enqueue only queues
 * and returns. Presses, releases and drags from pointers other than 0 and 1 go into a FIFO queue.
 * Drags from pointers 0 and 1 are coalesced into one pending slot each, keeping only the newest
 * position. The worker waits on this object's monitor, takes queued events before pending drags,
 * and dispatches outside the lock to the screen's hit test and input handler until
 * owner.application.destroying is set.
 */
package de.talrolor.ui.events;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.MainScreen;

import java.util.Vector;

/**
 * Executes pointer events from a separate thread so as not to block 
 * the device. 
 */
public class PointerEventThread extends Thread {
	private static Logger log=LoggerFactory.getLogger(PointerEventThread.class);
	private PointerEvent current;
	private PointerEvent pendingPress;
	private PointerEvent pendingDrag;
	private long lastTime;
	/**
	 * Milliseconds: the wait timeout, and the gap since a pending drag was last taken that a new
	 * drag must exceed before it wakes the worker early.
	 */
	private final long delay=20;
	private Vector queue=null;
	private boolean paused=false;
	
	private MainScreen owner;
	
	public PointerEventThread(MainScreen owner) {
		this.owner=owner;
		queue=new Vector();
		this.setPriority(Thread.NORM_PRIORITY+1);
	}
	
	public final synchronized void enqueue(PointerEvent event) {
		if (event.kind==PointerEvent.DRAG) {
			// Only the latest drag of the first two pointers is kept
			if (event.id==0) {
				// pendingPress holds the newest drag of pointer 0, pendingDrag that of pointer 1.
				pendingPress=event;
				// Within 20 ms of the last taken drag no notify is sent; the worker's timed wait
				// picks the drag up within one delay.
				if (System.currentTimeMillis()-lastTime>delay) { 
					notify();
				}
			} else if (event.id==1) {
				pendingDrag=event;
				if (System.currentTimeMillis()-lastTime>delay) { 
					notify();
				}
			} else {				
				// Pending drags are flushed first so they stay ahead of this newer event in the
				// queue.
				flushPending();
				queue.addElement(event);
				notify();
			}
		} else {
			flushPending();
			queue.addElement(event);
			notify();
		}
	}

	private void flushPending() {
		if (pendingPress!=null) {
			queue.addElement(pendingPress);
			pendingPress=null;
		}
		if (pendingDrag!=null) {
			queue.addElement(pendingDrag);
			pendingDrag=null;
		}
	}

	/**
	 * notify wakes the worker so it re-checks the flag at once; while paused, events keep
	 * accumulating.
	 */
	public final synchronized void setPaused(boolean paused) {
		this.paused=paused;
		notify();
	}
	
	@Override
	public void run() {
		while (!owner.application.destroying) {
			try {
				// Wait for a while
				synchronized(this) {
					// The timed wait re-checks the destroying flag at least every 20 ms even
					// without a notify.
					while (
						!owner.application.destroying&&
						(queue.isEmpty()&&pendingPress==null&&pendingDrag==null
						||paused)
					) {
						try {
							wait(delay);
						} catch (InterruptedException ex) {
				        	log.warn("run()",ex);
						}
					}
				}				
				if (!owner.application.destroying) {
					synchronized(this) {
						// Queued events go before pending drags, pointer 0 before pointer 1.
						// Pending drags are always newer than every queued event.
						if (!queue.isEmpty()) {
							current=(PointerEvent)queue.firstElement();
							queue.removeElementAt(0);							
						} else 
						if (pendingPress!=null) {
							current=pendingPress;
							// Read by enqueue to decide whether a new drag should wake the worker.
							lastTime=System.currentTimeMillis();
							pendingPress=null;
						} else 
						if (pendingDrag!=null) {
							current=pendingDrag;
							lastTime=System.currentTimeMillis();
							pendingDrag=null;
						}
					}
					// Dispatch runs outside the lock, so enqueue is not held up by handler work.
					if (current.kind==PointerEvent.PRESS) {
							int x=current.x,y=current.y,id=current.id;
					    	try {
					    		// A press collects the screen elements hit at the point and starts
					    		// a gesture for that pointer id; a release does the same to end
					    		// it.
					    		Vector hits=new Vector();
					    		owner.hitTest(hits,x,y);
					    		owner.inputHandler.startGesture(hits,x,y,id);
					        } catch (Exception ex) {
					        	ex.printStackTrace();
					        	log.error("pointerPressed(): exception: ",ex);
					        }
					} else if (current.kind==PointerEvent.DRAG) {
							int x=current.x,y=current.y,id=current.id;
							try {
								owner.inputHandler.onPointerMove(x,y,id);
							} catch (Exception ex) {
					        	ex.printStackTrace();
					        	log.error("pointerDragged(): exception: ",ex);
							}
					} else if (current.kind==PointerEvent.RELEASE){
						int x=current.x,y=current.y,id=current.id;
						
						try {
							Vector hits=new Vector();
							owner.hitTest(hits,x,y);
							owner.inputHandler.endGesture(hits,x,y,id);
				        } catch (Exception ex) {
				        	ex.printStackTrace();
				        	log.error("pointerReleased(): exception: ",ex);
				        }
						
					}
				}
			} catch (Exception ex) {
				log.error("run(): exception while executing thread: ",ex);
				ex.printStackTrace();
			}
		}
	}
}
