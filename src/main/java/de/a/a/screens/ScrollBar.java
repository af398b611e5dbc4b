/*
 * Translucent scroll thumb drawn from a prebuilt ARGB pixel buffer. setPosition turns a content
 * position and a visible ratio into a thumb offset and size, both as fractions of the bar length.
 * Orientation follows the bar's shape. The buffer is rebuilt when the bounds or the theme fill
 * colour change.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.ui.events.GestureEvent;
import de.bravemex.platform.Colour;

public class ScrollBar extends BaseComponent {
	private static Logger log = LoggerFactory
	.getLogger(ScrollBar.class);

	protected static int VERTICAL = 0;
	protected static int HORIZONTAL = 1;
	
	protected static Colour fillColor = Theme.selected;
	protected static float minRatio = 0.15f;
	
	protected int bgColor = -1;
	protected int alpha = 150;
	/**
	 * Shifts alpha into the top byte, and buildPixels adds the RGB to it to make each ARGB pixel.
	 */
	protected int alphaColor = alpha << 24;
	protected int[] pixels = null;
	
	protected float minSize = minRatio;
	protected float offset = 0;
	protected float size = 1;
	
	protected float totalRatio = 1;
	protected float scale = 1;
	
	protected int orientation = -1;

	public ScrollBar(ContainerPanel parent) {
		super(parent);
		pixels = null;
	}
	
	protected void buildPixels() {
		// Empty or square bounds give orientation -1 and no pixels, so paint draws nothing.
		if (width>0 && height>0 && width != height) {
			bgColor = fillColor.getRgb();
			if (width > height)
			{
				orientation = HORIZONTAL;
				pixels = new int[width*height];
				for (int i=0; i<pixels.length; i++) pixels[i] = alphaColor + bgColor;
			}
			else if (height > width)
			{
				orientation = VERTICAL;
				pixels = new int[width*height];
				for (int i=0; i<pixels.length; i++) pixels[i] = alphaColor + bgColor;
			}
		}
		else {
			orientation = -1;
			pixels = null;
		}
	}
		
	/**
	 * Example: with ratio 0.05, size clamps to 0.15 and scale = 0.85/0.95 ≈ 0.895, so position 0.5
	 * gives offset ≈ 0.447.
	 */
	public void setPosition(float position, float ratio) {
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
	}
	
	@Override
	public void paint(Graphics g) {
		boolean visible = isVisible();
		try {
		if (visible) {
			if (log.isDebugEnabled())
				timestamp = System.currentTimeMillis();

			// bgColor starts at -1, so the first paint builds the buffer, and a later theme colour
			// change rebuilds it.
			if (this.bgColor != fillColor.getRgb()) {
				this.buildPixels();
			}
			if (orientation == HORIZONTAL)
			{
				if (pixels != null)
				{
					// The offset and end fractions times the bar length give the pixel span of the
					// thumb.
					int start = (int)(offset*width);
					int end = (int)((offset+size)*width);
					g.drawRGB(pixels, width, posX+start, posY, end-start, height);
				}
			}
			else if (orientation == VERTICAL)
			{
				if (pixels != null)
				{
					int start = (int)(offset*height);
					int end = (int)((offset+size)*height);
					g.drawRGB(pixels, width, posX, posY+start, width, end-start);
				}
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
	public boolean setBounds(int x, int y, int w, int h) {
		boolean c = false;
		// The buffer is rebuilt only when the bounds actually change, and the return value tells
		// the caller whether they did.
		if (x != posX || y != posY || w != width || h != height) {
			c = true;
			super.setBounds(x, y, w, h);
			this.buildPixels();
		}
		return c;
	}

	@Override
	public void handleEvent(GestureEvent evt)
	{
	}
}
