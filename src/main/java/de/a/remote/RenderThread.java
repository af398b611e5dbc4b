package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.Alert;
import app.dialog.Display;
import app.dialog.Mode;
import app.dialog.Overlay;

import de.a.a.screens.BaseComponent;
import de.bravemex.platform.PlatformFacade;

/**
 * Thread for updating the screen.
 */
class RenderThread extends Thread {
	/**
	 * Logger.
	 */
	private static Logger LOG = LoggerFactory.getLogger(RenderThread.class);
	/**
	 * Pending dirty rectangle with exclusive right and bottom edges, grown by requests under the
	 * lock.
	 */
	int left;
	int top;
	int right;
	int bottom;
	
	/**
	 * Copy taken by the render loop, so new requests can collect the next region while this one is
	 * drawn.
	 */
	int drawLeft;
	int drawTop;
	int drawRight;
	int drawBottom;
	Overlay screen=null;
	BaseComponent[] pendingItems=null;
	RemoteMidlet owner;
	Display source;
	
	boolean dirty=false;
	boolean paused=false;
	boolean suspended=false;
	boolean useFrameLimit=true;
	boolean drawing=false;
	/**
	 * Starts at 0, and the draw time is never negative, so with this value no sleep follows a
	 * frame.
	 */
	long lastFrameTime; // we try to make frames this long (ms)
	
	public RenderThread(RemoteMidlet owner, Display displayInstance){
		LOG.debug("log level of '"+LOG.getName()+"' = "+LOG.getLevel());
		LOG.debug("effective log level = "+LOG.getEffectiveLevel());
		this.owner=owner;
		this.source=displayInstance;
		// Only platform two keeps the 5 ms gap between frames.
		if(PlatformFacade.isPlatformTwo()) {
			useFrameLimit=true;
		} else {
			useFrameLimit=false;
		}
		lastFrameTime=0;
		// Priority 7 (NORM_PRIORITY 5 plus 2).
		setPriority(NORM_PRIORITY+2);
	}
	
	/**
	 * Redraw everything.
	 */
	public synchronized void requestFullRedraw(){
		// clear redraw for single components
		pendingItems=null;
		
		left=0;
		top=0;
		right=source.getCurrent().getWidth();
		bottom=source.getCurrent().getHeight();
		dirty=true;
		notify();
	}
	
	/**
	 * Tell the thread to repaint another region.
	 *
	 * @param left left side of the region.
	 * @param top top side of the region.
	 * @param width width of the region.
	 * @param height height of the region.
	 */
	public synchronized void requestRedraw(int left, int top, int width, int height){
		// clear redraw for single components
		pendingItems=null;
		
		// The first request after a draw sets the rectangle and wakes the thread. Later ones only
		// enlarge it. (10,10,20,20) then (0,5,5,5) gives left 0, top 5, right 30, bottom 30.
		if (!dirty){
			this.left=left;
			this.top=top;
			this.right=left+width;
			this.bottom=top+height;
			dirty=true;
			
			// and notify
			notify();
		}
		else {
			// take the minimum
			if (left<this.left) this.left=left;
			if (top<this.top) this.top=top;
			// take the maximum
			if (left+width>right) right=left+width;
			if (top+height>bottom) bottom=top+height;
		}
	}
	
	/**
	 * Suspends/resumes the thread (used when requesting a new screen).
	 *
	 * @param b suspend or resume?
	 */
	public synchronized void setSuspended(boolean b){
		suspended=b;
		// first of all: wait for the drawing thread
		try {
			// wait(1) releases the lock so run() can finish its frame and clear drawing.
			while (drawing)
				wait(1);
		}
		catch (Exception ignore) {}
		// Wakes run() to recheck the suspended flag.
		notify();
	}
	
	/**
	 * Thread.
	 */
	@Override
	public void run() {
		long lastDrawEnd=-1;
		try {
			while(true) {
				// wait until there's something to redraw
				try {
					synchronized(this) {
						drawing=false;
						// Sleeps while there is nothing to draw or while suspended. A dirty region
						// is taken before pending items.
						while ((!dirty && pendingItems==null) || suspended){
							this.wait();
						}
						// get the changed region
						if (dirty){
							drawLeft=left;
							drawTop=top;
							drawRight=right;
							drawBottom=bottom;
							
							// now this region is clean again
							dirty=false;
						}
						else {
							// get the drawable
							RemoteMidlet.mainScreen.overlays=pendingItems;
							pendingItems=null;
						}
						drawing=true;
					}
					
					long drawLimit=0;
					// keep at least 5 ms between the end of the last frame and the next one
					if(useFrameLimit && lastDrawEnd != -1) {
						// If the last frame ended 2 ms ago, this sleeps 3 ms.
						drawLimit = 5 - (System.currentTimeMillis() - lastDrawEnd);
						if(drawLimit > 0) {
							sleep(drawLimit);
						}
					}
					
					try {
						// -1 means nothing was drawn, so the frame-length sleep is skipped.
						drawLimit = -1;
						if ((screen=(Overlay)source.getCurrent())!=null){
							drawLimit=System.currentTimeMillis();
							if (RemoteMidlet.mainScreen.overlays!=null){
								// draw all
								screen.repaint2();
							}
							else {
								// draw specifics
								screen.repaintRegion(drawLeft, drawTop, drawRight-drawLeft,
										drawBottom-drawTop);
							}
							screen.serviceRepaints2();
							RemoteMidlet.mainScreen.overlays=null;
							lastDrawEnd=System.currentTimeMillis();
							// drawLimit now holds this frame's drawing time in ms.
							drawLimit=lastDrawEnd-drawLimit;

							LOG.tick();
						}
					}
					catch (ClassCastException e) {
					}
					
					// limit for redrawing
					if (drawLimit>-1)
						if (lastFrameTime-drawLimit > 0) // time left in this frame
							sleep(lastFrameTime-drawLimit);
				}
				catch (Exception ex){
					// Catching here keeps the loop running after a failed frame.
					LOG.error("run(): exception while executing thread: ", ex);
					ex.printStackTrace();
				}
			}
		} catch(Exception e) {
			LOG.fatal("run(): exception while executing thread: ", e);
			e.printStackTrace();
			Alert a = new Alert("Error 3: " + e.toString() + ", " + e.getMessage(), Mode.MODE_3);
			// The alert stays for 20000 ms, 20 seconds.
			a.setTimeout(20000);
			RemoteMidlet.display.setCurrent(a);
		}
	}
	
}
