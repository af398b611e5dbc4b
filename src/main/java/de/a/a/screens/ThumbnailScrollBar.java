/*
 * Vertical scroll thumb that, while repeating, widens leftward to tileCount times its width and
 * draws up and down arrows. Gestures of type 12 or 13 start repeating, and type 13 also sends a
 * scaled scroll amount to the controller as a ScrollInfo. RepaintThread ends repeating 2 s after
 * the last setRepeating(true). The bar hides itself when the thumb would fill its whole length.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.ui.events.GestureListener;
import de.talrolor.ui.events.ScrollInfo;
import de.bravemex.platform.ImageCache;

public class ThumbnailScrollBar extends ScrollBar {
	private static Logger log = LoggerFactory
	.getLogger(ThumbnailScrollBar.class);
	
	private Image upArrow, downArrow;
	
	/**
	 * Width multiplier for the widened thumb and its pixel buffer.
	 */
	private int tileCount = 11;
	
	/**
	 * Set by gestures and cleared by RepaintThread; hit-testing and wide painting happen only
	 * while it is true.
	 */
	boolean repeating = false;
	private boolean dragging = false;
	private GestureListener controller;
	private RepaintThread repaintThread;
	
	public ThumbnailScrollBar(ContainerPanel parent, GestureListener listener) {
		super(parent);
		this.controller = listener;
		orientation = ScrollBar.VERTICAL;
		state = FLAG_BIT_7;
		this.repaintThread = new RepaintThread(this);
		// The timer thread starts here and loops for the bar's lifetime.
		this.repaintThread.start();
	}
	
	@Override
	protected final void buildPixels() {
		if (width>0 && height>0 && width != height) {
			bgColor = fillColor.getRgb();
			// This takes the larger of minRatio and the widened width over the height. With width
			// 6 and height 400, 66 > 60, so minSize = 0.165, and the thumb is at least as tall as
			// it is wide.
			if (width*tileCount > height*this.minRatio)
				minSize = (float)(width*tileCount)/(float)height;
			else
				minSize = this.minRatio;
			
			// The buffer is sized for the widened thumb, so wide painting can use the full row.
			pixels = new int[width*tileCount*height];
			for (int i=0; i<pixels.length; i++) {
				pixels[i] = alphaColor + bgColor;
			}
			
			// Arrows are a third of the widened width across and half that tall.
			int arrowSize = width*tileCount/3;
			this.upArrow = ImageCache.getImage("up", null, arrowSize, arrowSize/2, Theme.bevelDark.getRgb());
			this.downArrow = ImageCache.getImage("down", null, arrowSize, arrowSize/2, Theme.bevelDark.getRgb());
		}
		else {
			orientation = -1;
			pixels = null;
		}
	}

	@Override
	public final void setPosition(float position, float ratio) {
		this.totalRatio = ratio;
		this.size = ratio;
		
		if (size > 1.0f)
			size = 1.0f;
		else if (size < this.minSize)
			size = this.minSize;
		
		scale = (1.0f-size)/(1.0f-this.totalRatio);
		
		offset = position * scale;

		// prevent position from going beyond size
		if (offset < 0)
			offset = 0;
		else if (offset+size > 1.0f) 
			offset = 1.0f-size;
		
		// A ratio of 1 or more clamps size to 1, which means everything fits, so the bar is
		// hidden.
		if (this.size == 1.0f) {
			this.setVisible(false);
		}
		else {
			this.setVisible(true);
		}
	}
	
	@Override
	public final void paint(Graphics g) {
		boolean visible = isVisible();
		try {
		if (visible) {
			if (log.isDebugEnabled())
				timestamp = System.currentTimeMillis();

			if (this.bgColor != fillColor.getRgb()) {
				this.buildPixels();
			}
			if (this.pixels != null)
			{
				int start = (int)(offset*height);
				int end = (int)((offset+size)*height);
				if (this.repeating) {
					// Shifts left by (tileCount-1) widths so the wide thumb's right edge lines up
					// with the narrow bar. Width 6 gives a shift of 60 px and a thumb 66 px wide.
					int offsetX = posX-width*(tileCount-1);
					g.drawRGB(pixels, width*tileCount, offsetX, posY+start, width*tileCount, end-start);
					// The arrows are centred; the up arrow sits one arrow height below the thumb
					// top, and the down arrow's bottom is one arrow height above the thumb end.
					int arrowX = (width*tileCount - this.upArrow.getWidth())/2 + offsetX;
					
					g.drawImage(this.upArrow, arrowX, this.posY+start + this.upArrow.getHeight(), 0);
					
					g.drawImage(this.downArrow, arrowX, this.posY+end - this.downArrow.getHeight()*2, 0);
				}
				else
					g.drawRGB(pixels, width, posX, posY+start, width, end-start);
			}

			log.isDebugEnabled();
		}
		}
		catch (Exception e) {
			log.error("paint(): position="+offset+", h="+height, e);
			g.setColor(0xff0000);
			g.fillRect(posX, posY, width, height);
		}
	}

	@Override
	public final boolean setBounds(int x, int y, int w, int h) {
		boolean c = false;
		if (x != posX || y != posY || w != width || h != height) {
			c = true;
			
			// Pixels are not rebuilt here; paint builds them on first use, since bgColor starts at
			// -1.
			super.setBounds(x, y, w, h);
		}
		return c;
	}

	@Override
	public final void handleEvent(GestureEvent evt)
	{
		// Types 12 and 13 widen the thumb and mark dragging, and type 14 clears dragging only, so
		// repeating ends through the timer.
		if (evt.type == 12) {
			this.setRepeating(true);
			this.dragging = true;
		}
		else if (evt.type == 13) {			

			this.setRepeating(true);
			this.dragging = true;
			
			// The drag distance is converted to content units and negated. With endY 10,
			// totalRatio 0.5 and scale 1, the controller gets -20.
			float scrollDelta = evt.endY/(this.totalRatio*this.scale);
			
			controller.onGesture(new ScrollInfo(-scrollDelta));
		}
		else if (evt.type == 14) {
			this.dragging = false;
		}
	}
	
	public final void setRepeating(boolean repeating) {
		this.repeating = repeating;
		// Each true call restarts the 2 s window in RepaintThread.
		if (repeating) {
			this.repaintThread.wakeUp();
		}
	}
	
	@Override
	public final boolean containsPoint(int x, int y) {
		boolean contains = false;
		// The narrow bar never claims points. While dragging, any y inside the wide x range
		// counts; otherwise y must also fall within the thumb's span.
		if (this.repeating) {
			if (this.dragging) {
				if (x >= posX-width*(tileCount-1) && x <= posX+width)
					contains = true;
			}
			else {
				int yOffset = y-posY;
				if (x >= posX-width*(tileCount-1) && x <= posX+width && 
						yOffset >= (offset*height) && yOffset <= ((offset+size)*height)) {
					contains = true;
				}
			}
		}
		return contains;
	}
}
