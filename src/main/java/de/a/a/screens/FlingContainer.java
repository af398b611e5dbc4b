/*
 * Shows one ScrollSource inside a clipped viewport with a thin scroll bar on the right, and
 * scrolls it by drag gestures and animated flings. handleEvent and onGesture shift scrollOffset;
 * on fling events handleEvent also seeds flingVelocity, scrollSpeed, velocity and scrollPosition.
 * paint then advances the fling by one frame, using the elapsed time, and requests another repaint
 * while motion lasts, so repaints alone drive the animation. scrollToOffset clamps the offset and
 * keeps the scroll bar in step. The fling fields are shared between event handling and paint, and
 * are changed under the object's lock.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.ui.events.GestureListener;
import de.talrolor.ui.events.GestureTracker;
import de.talrolor.ui.events.ScrollInfo;
import java.util.Vector;

/**
 * Ein Container im Container, Touch enabled mit Fling.
 */
public class FlingContainer extends ContainerPanel implements GestureListener {
	
	private static Logger log = LoggerFactory.getLogger(FlingContainer.class);
	
	static float 	flingSpeed = 1000;
	/**
	 * The fling speed cap scales with the screen's short side: 5000 at 360 pixels, 10000 at 720.
	 */
	static float 	maxFlingSpeed = MainScreen.shortSide * 5000f / 360f;
	static float	snapDistance = 100;
	/**
	 * The smallest deceleration paint applies, so a slowing fling still reaches zero speed instead
	 * of creeping.
	 */
	static float	minVelocity = 50f;		
			
	
	/**
	 * Sammelt die Gesten-Events zur Berechnung der Fling-Geschwindigkeit.
	 */
	private static GestureTracker flingModel = new GestureTracker();
	
	/**
	 * Breite der Scrollbar
	 */
	int scrollGap;
	
	/**
	 * The only scrolled child; the scroll bar is created again each time a new source is set.
	 */
	private ScrollSource	source;
	ScrollBar 	scrollBar;

	private ScrollInfo 	touchEvent;
	
	private long 	startTime = -1;
	private long 	currentTime = -1;
	private long 	lastFrameTime = -1;
	/**
	 * velocity holds the signed deceleration used by paint, not a speed. scrollPosition keeps the
	 * fractional fling position between frames.
	 */
	private float 	lastOffset;
	private float 	velocity;
	private float 	flingVelocity = 0;
	private float 	scrollSpeed = 0;
	private float 	scrollPosition = -1;
	private int 	startScroll = -1;
	
	int 	activeIndex = -1;
	
	/**
	 * Scroll-Offset der Liste in Pixeln.
	 */
	int 	scrollOffset = 0;
	
	/**
	 * Decides whether the scrolling content is narrowed by scrollGap to make room for a visible
	 * scroll bar.
	 */
	boolean topAligned = true;
	
	/**
	 * extraOffset is added to the content height in arrangeItems. padding is both the overscroll
	 * allowed at each end and the height of the edge shadows.
	 */
	int extraOffset = 0;
	int padding = 0;
	
	private RemoteMidlet midlet;
	
	/**
	 * Konstruktor
	 */
	public FlingContainer(ContainerPanel aOwner, ScrollSource src, RemoteMidlet midlet){						
		super(aOwner);
		this.midlet = midlet;
		setSource(src);
	}		

	
	/**
	 * When the content is taller than the viewport, the source is given its full content height
	 * plus extraOffset. It is then either narrowed with the bar shown (topAligned) or kept at full
	 * width with the bar hidden. Otherwise it fills the viewport. Example: viewport 400 high,
	 * content 900 gives source bounds 900 + extraOffset high. The source is laid out only when
	 * setBounds returns false and invalidate is set.
	 */
	private void arrangeItems(boolean invalidate){
		if (width > 0 && height > 0 && this.source != null){
			int offy = 0;

			try{
				if (this.source.getOffset(width, height) > height){
					if (this.topAligned){
						// Measured again at the narrower width, since the content can grow taller
						// when it has less room.
						offy = this.source.getOffset(width - scrollGap, height) + extraOffset;
						if (!this.source.setBounds(posX, posY, width - scrollGap, offy) && invalidate){
							this.source.layout();
						}
						this.scrollBar.setVisible(true);
					} else {
						offy = this.source.getOffset(width, height) + extraOffset;
						if (!this.source.setBounds(posX, posY, width, offy) && invalidate){
							this.source.layout();
						}
						this.scrollBar.setVisible(false);
					}
				} else {
					if (!this.source.setBounds(posX, posY, width, height) && invalidate){
						this.source.layout();
					}
					this.scrollBar.setVisible(false);
				}

				// An offset of 0 is treated as a fresh list and reset through scrollToStart; any
				// other offset is clamped again against the new content height.
				if (this.scrollOffset == 0){
					this.scrollToStart();
				} else {
					this.scrollToOffset(this.scrollOffset);
				}
				
				// position the scroll bar according to available height.
				if (this.scrollBar != null){					
					this.scrollBar.setBounds(posX + width - scrollGap, posY + 1, scrollGap, height - 1);
					this.scrollBar.setPosition(getScrollFraction(), getVisibleFraction());
				}
			} catch (Exception e){
				log.error("_arrangeItems(): ", e);
			}
		}		
	}
	
	/**
	 * Setzt die Scroll Position auf offset um.
	 * 
	 * @param offset vertical scroll offset relative to top
	 * @return false, if the offset had to be clamped or no scrolling is needed
	 */
	private synchronized boolean scrollToOffset(int offset){		
		// Returns true only when the offset lands inside [-padding, sourceHeight - height +
		// padding]. Example: source 900, viewport 400, padding 0: offset 600 is clamped to 500 and
		// returns false. paint uses false to end a fling.
		boolean ret = false;
		this.scrollOffset = offset;		
		
		if (this.source.getHeight() <= this.height){// Skip scrolling if list less equals visible area							
			this.state = 0x0;
			this.scrollOffset = 0;
		} else {
			this.state = BaseComponent.FLAG_BIT_1 | BaseComponent.FLAG_BIT_7;
			if (this.scrollOffset < -padding){
				this.scrollOffset = -padding;
			} else if (this.scrollOffset > this.source.getHeight() - this.height + padding){
				this.scrollOffset = this.source.getHeight() - this.height + padding;
			} else {
				ret = true;
			}
		}
		
		this.scrollBar.setPosition(getScrollFraction(), getVisibleFraction());
		return ret;
	}
		
	
	private synchronized void resetFling(){
		this.flingVelocity = 0;
		this.scrollSpeed = 0;
		this.velocity = 0;
	}
	
	private float getScrollFraction(){
		// Float division, so a zero source height gives Infinity or NaN rather than an exception.
		return (float)this.scrollOffset / (float)this.source.getHeight();
	}
	
	private float getVisibleFraction(){
		return (float)this.height / (float)this.source.getHeight();
	}
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#layout()
	 */
	public final void layout(){
		this.arrangeItems(false);
	}	
	
	/* (non-Javadoc)
	 * @see de.talrolor.remote.screens.BaseComponent#paint(Graphics)
	 */
	public final void paint(Graphics g){
		if (this.isVisible()){
			try{
				if (log.isDebugEnabled()){ timestamp = System.currentTimeMillis(); }

				// set clip to component bounds
				this.applyClip(g);
				MainScreen.fillRegion(g, this.background, posX, posY, width, height);
				if (log.isDebugEnabled()){ timestamp = System.currentTimeMillis(); }
				
				int off = 0;
				synchronized (this){
					// Motion advances only while the fling direction and the current speed share a
					// sign; once the speed decays through zero, the frame skips motion and the
					// fling ends.
					if (this.flingVelocity > 0 && this.scrollSpeed > 0 || (this.flingVelocity < 0 && this.scrollSpeed < 0)){
						long startFrame = System.currentTimeMillis(); 
						// Seconds since the last frame; the fling events set lastFrameTime, so the
						// first frame measures from the release.
						float delta = (float)(startFrame - this.lastFrameTime) / 1000.0f;
						this.currentTime = startFrame;
						this.lastFrameTime = startFrame;
									
						// calculate scroll position. s=s0+v*t-a/2*t²
						if (this.flingVelocity > 0 && this.scrollSpeed > 0 || (this.flingVelocity < 0 && this.scrollSpeed < 0)){
							// Example: speed 1000, velocity -1000, delta 0.05 gives 50 - (-1000 *
							// 0.0025 * 0.5) = 51.25, so the position drops by 51.25.
							this.scrollPosition -= this.scrollSpeed * delta - this.velocity * delta  * delta * 0.5f;
							// A clamped offset means an end of the content was reached, so the
							// motion stops there.
							if (!this.scrollToOffset((int)this.scrollPosition)){
								// ende des scrollings erreicht, stop it									
								this.scrollSpeed = 0.0f;
								this.velocity = 0.0f;														
								 if (log.isDebugEnabled()){ }
							} else {									 
								// Continuing the example, the speed becomes 1000 - 1000 * 0.05 =
								// 950, and the next line resets the deceleration to -950. Each
								// frame therefore slows in proportion to the speed, with a floor
								// of minVelocity.
								this.scrollSpeed += this.velocity * delta;
								
								// decelerate against the scroll direction
								this.velocity = -this.scrollSpeed;
								
								log.isDebugEnabled();
								if(this.velocity < 0 && this.velocity > -minVelocity) {
									this.velocity = -minVelocity;
								} else if (this.velocity > 0 && this.velocity < minVelocity) {
									this.velocity = minVelocity;
								}
								if (log.isDebugEnabled()){ }
							}
						} else {
							this.flingVelocity = 0.0f;
							this.scrollSpeed = 0.0f;
							this.velocity = 0.0f;
						}
						
						// Schedules the next animation frame; without it the fling would freeze
						// until some other repaint.
						this.requestRepaint();
					}
					// The offset is read under the lock, so the translation matches the state just
					// computed.
					off = this.scrollOffset;
				}				
				if (log.isDebugEnabled()){ timestamp = System.currentTimeMillis(); }
				// paint the child components
				g.translate(0, -off);
				this.source.paint(g);
				g.translate(0, off);
																				
				if (this.padding > 0 && this.source.getHeight() > this.height){
					int[] rgb = MainScreen.getTopShadow(this.width);
					int[] irgb = MainScreen.getTopShadowFlipped(this.width);
					// The scan length is the array length divided by padding, one row per shadow
					// line; the two strips sit at the top and bottom edges.
					g.drawRGB(rgb, rgb.length / this.padding, posX, posY, this.width, this.padding);
					g.drawRGB(irgb, irgb.length / this.padding, posX, posY + this.height - this.padding, this.width, this.padding);
				}
				
				this.scrollBar.paint(g);
				
				// stroke the borders
				if (this.border != null){
					g.setColor(this.border.getRgb());
					g.drawRect(posX, posY, width - 1, height - 1);
				}
				
				// The clip is restored after the border, so later drawing is not confined to this
				// viewport.
				this.restoreClip(g);
				
				log.isDebugEnabled();
			} catch (Exception e){
				e.printStackTrace();
				log.error("paint(): exception: ", e);
				// On failure the frame shows ERROR in red at the origin instead of passing the
				// exception on.
				g.setColor(0xff0000);
				g.setFont(MainScreen.fontSmall);
				g.drawString("ERROR", 0, 0, 0);
			}
		} else {
			// release fling model
			this.resetFling();
		}		
	}
	
	public final synchronized void onGesture(ScrollInfo gestureEvent){
		log.isDebugEnabled();
		if (gestureEvent != null){
			this.touchEvent = gestureEvent;
			// Any gesture stops a running fling. Only state 0 scrolls; scrollY is subtracted, so a
			// downward drag reveals earlier content.
			this.scrollSpeed = 0.0f;
			
			if (gestureEvent.getState() == 0){
				this.scrollToOffset(this.scrollOffset - (int)gestureEvent.scrollY);							
				this.owner.requestRepaint();
			}
		}
	}
		
	/**
	 * Setzt die Content Source (Liste).
	 */
	public final void setSource(ScrollSource newSource){
		// A null source or the same source again is ignored. A new source replaces the old child
		// and gets a new scroll bar, then the view scrolls to the start.
		if (newSource != null && this.source != newSource){
			if (this.source != null){
				this.removeChild(this.source);
			}
			
			this.source = newSource;
			this.source.setOwner(this);
			this.source.setVisible(true);
			this.addChild((BaseComponent)this.source);
			
			this.scrollBar = new ScrollBar(this);
			this.addChild(this.scrollBar);		
			
			this.scrollGap = MainScreen.scale(5);
			
			scrollToStart();
		}
	}
		
	/* (non-Javadoc)
	 * @see de.a.a.screens.ContainerPanel#collectTargets(java.util.Vector, int, int)
	 */
	public final void collectTargets(Vector targets, int x, int y){
		// Points outside the bounds add nothing; the right and bottom edges count as inside.
		if (x < posX || y < posY || x > posX + width || y > posY + height){
			// do nothing
		} else {
			BaseComponent target = findChildAt(x, y);
			
			if (target != null){
				// keep scroll bar in front
				if (target == this.scrollBar){
					// Replaces the last entry in targets instead of appending, so the scroll bar
					// takes that slot.
					targets.setElementAt(this.scrollBar, targets.size() - 1);
				} else if (target == this.source){
					((ContainerPanel)target).collectTargets(targets, x, this.scrollOffset + y);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.a.a.screens.ContainerPanel#update()
	 */
	public final void update(){
		// Passing true lets the source lay itself out when its setBounds returns false; layout()
		// passes false and never forces it.
		this.arrangeItems(true);
		this.requestRepaint();		
	}
	
	public final void handleEvent(GestureEvent event){
		log.isDebugEnabled();
		// Event types 19 and 12 stop any fling, and 12 also starts a new tracker sample. Type 13
		// scrolls by endY. Types 14, 16 and 18 scroll by endY and then start a fling.
		if (event.type == 19){
			this.resetFling();
		} else if (event.type == 12){
			this.resetFling();
			this.flingModel.add(event);		
		} else if (event.type == 13){								
			synchronized (this){
				this.scrollSpeed = 0.0f;
				this.scrollToOffset(this.scrollOffset - event.endY);
			}
			this.requestRepaint();
			this.flingModel.add(event);
		} else if (event.type == 14){						
			this.flingModel.add(event);							
			synchronized (this){						
				this.scrollToOffset(this.scrollOffset - event.endY);
				
				// calculate fling speed
				long start = System.currentTimeMillis();
				this.currentTime = start;
				this.lastFrameTime = start;
				this.startTime = start;
				// Example: tracker velocity 2.0 times 1000 gives 2000, within the cap of 5000 at a
				// 360 pixel short side. The deceleration then starts equal and opposite to it.
				this.flingVelocity = this.flingModel.getFlingVelocity() * this.flingSpeed;						
				if (this.flingVelocity > this.maxFlingSpeed){
					this.flingVelocity = this.maxFlingSpeed;
				} else if (this.flingVelocity < -this.maxFlingSpeed){
					this.flingVelocity = -this.maxFlingSpeed;					
				}
				this.scrollSpeed = this.flingVelocity;
				this.velocity = this.lastOffset = -this.flingVelocity;
				
				// init scroll position
				this.startScroll = this.scrollOffset;
				// Seeded from the already clamped offset, so the first paint frame continues from
				// there.
				this.scrollPosition = this.startScroll;					
			} //synchronized
			this.requestRepaint();
			// The tracker is static and shared by every container; clearing it makes the next
			// gesture start from fresh samples.
			this.flingModel.clear();
		
		} else if (event.type == 16
					|| event.type == 18){
			
			// SNAP
			synchronized (this){
				this.scrollToOffset(this.scrollOffset - event.endY);		
				// calculate fling speed
				long start = System.currentTimeMillis();
				this.currentTime = start;
				this.lastFrameTime = start;
				this.startTime = start;
				
				// The velocity comes from the event itself; the tracker is neither read nor
				// cleared here.
				this.flingVelocity = event.velocityY * flingSpeed;
				
				if (this.flingVelocity > this.maxFlingSpeed){
					this.flingVelocity = this.maxFlingSpeed;
				} else if (this.flingVelocity < -this.maxFlingSpeed){
					this.flingVelocity = -this.maxFlingSpeed;
				}
				this.scrollSpeed = this.flingVelocity;
				this.velocity = this.lastOffset = -this.flingVelocity;
				
				// init scroll position
				this.startScroll = this.scrollOffset;
				this.scrollPosition = this.startScroll;
			}
			this.requestRepaint();
		}
	}	
	
	/* (non-Javadoc)
	 * @see de.a.a.screens.ContainerPanel#getPreferredSize(int)
	 */
	public final int getPreferredSize(int index){
		// The index is passed as the width, with a height of 0.
		return this.source.getOffset(index, 0);
	}
	
	/* (non-Javadoc)
	 * @see de.a.a.screens.ContainerPanel#invalidateRegion(int, int, int, int)
	 */
	public final void invalidateRegion(int x, int y, int w, int h){
		// The whole container is redrawn, whatever rectangle is given.
		requestRepaint();
	}
	
	/* (non-Javadoc)
	 * @see de.a.a.screens.ContainerPanel#getPreferredWidth()
	 */
	public final int getPreferredWidth(){
		return this.source.getPreferredWidth();
	}
	
	/**
	 * Returns the scroll offset for the given child.
	 * 	
	 * @param child		The child component
	 * @return		The negative scroll offset, or null if the child is not the content source.
	 */
	public final IndexedValue getOwnerTab(BaseComponent child){
		// A new value per call, holding the negated offset on y (index); the content scrolls
		// vertically only.
		if (child != this.source)
			return null;
		IndexedValue offset = new IndexedValue(0);
		offset.index = -this.scrollOffset;
		return offset;
	}
	
	/**
	 * Scrolls back to the initial offset after the list has changed.
	 */
	public final void scrollToStart(){
		// Starting at padding rather than 0 leaves the top overscroll area above the view.
		this.scrollToOffset(this.padding);
	}
	
	public final void requestRepaint(){		
		// The scroll bar position is refreshed before every redraw request. The redraw covers only
		// this container's rectangle and is asked for only while the owner and its owner are
		// visible.
		this.scrollBar.setPosition(getScrollFraction(), getVisibleFraction());
		
		if ((this.owner == null || this.owner.isVisible()) 
				&& (this.owner.owner == null || this.owner.owner.isVisible())){									
			this.midlet.requestRedraw(posX, posY, width, height);					
		}								
	}
	
	public final void resetOffset(){
		// Takes effect at the next arrangeItems, through layout or update.
		this.extraOffset = 0;
	}

	/**
	 * Disables the top alignment of the list.
	 */
	public final void disableTopAlign(){
		this.topAligned = false;
	}
}
