/*
 * Specialises TextButton into a left-aligned button that draws its icon at the left edge and the
 * caption after it, and can shrink the caption font to fit the width. setFontFit records a base
 * font and turns fitting on. Each later setBounds starts from that base font and steps its height
 * down until the caption fits, storing the result in font, which paint and getPreferredWidth then
 * use. Both construction paths switch off icon sizing from the width/height ratio.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.TextRenderer;

/**
 * Clickable button with support for a hover icon, styled text and clickable logic.
 * Only centered on given height; the font can shrink to fit the width.
 */
public class AutoFitTextButton extends TextButton {
	
	private static Logger LOG2=LoggerFactory.getLogger(AutoFitTextButton.class);

	protected Font fitFont;
	protected boolean fitToWidth=false;
	
	private AutoFitTextButton(String title,LocalizedText caption,String icon,RemoteMidlet host, ContainerPanel pane){
		super(title,caption,icon,host,pane);
		initDefaults();
	}
	
	public AutoFitTextButton(String title,LocalizedText caption,String icon,RemoteMidlet host, ContainerPanel pane,byte v){
		this(title,caption,icon,host,pane);
	}
	
	public AutoFitTextButton(String title, String caption,String icon,String hoverIcon,RemoteMidlet host, ContainerPanel owner) {
		super(title,caption,icon,hoverIcon,host,owner);
		initDefaults();
	}

	/**
	 * Runs after the super constructor, so these values replace TextButton's defaults: the icon is
	 * sized from textScale rather than the width ratio, and string captions start at the left.
	 */
	private void initDefaults() {
		this.autoScale = false;
		this.hAlign = ALIGN_LEFT;
	}
	
	/**
	 * super.setFont also switches off render mode and sets padding to half the font height.
	 * fitFont is read back afterwards, so it holds that same base font, and every later setBounds
	 * restarts from it.
	 */
	public final void setFontFit(Font font, boolean fitToWidth) {
		super.setFont(font);
		this.fitToWidth = fitToWidth;
		this.fitFont = this.font;
	}
	

	@Override
	public final void paint(Graphics g) {
		if (!isVisible()){
			return;			
		}
		boolean intersects=overlapsClip(g);
		try {
			if(intersects){
				if (this.cachedBackgroundColor != this.baseBackground.getRgb() || this.cachedPressedColor != this.background.getRgb()) {					
					this.rebuildCache();
				}
				
				int x = posX;
				int y = posY;
				if(this.gradientNormal!=null){
					if(pressed) {
						g.drawRGB(gradientPressed, width - this.inset*2, x+this.inset, y+this.inset, width - this.inset*2, height - this.inset*2);
					} else {
						g.drawRGB(gradientNormal, width - this.inset*2, x+this.inset, y+this.inset, width - this.inset*2, height - this.inset*2);
					}
				}else{
					if(pressed) {
						MainScreen.fillRegion(g, pressedBackground, x+this.inset, y+this.inset, width - this.inset*2, height - this.inset*2);
					} else {
						MainScreen.fillRegion(g, background, x+this.inset, y+this.inset, width - this.inset*2, height - this.inset*2);
					}
				}
				// The icon sits in a square margin: offset is half the leftover height and serves
				// as the left gap after the inset, and text starts 2.5 offsets plus the icon width
				// from posX. For height 40 and a 20x20 icon, offset is 10, the icon is drawn at
				// posX+10+inset and textOffset is 25+20=45.
				int textOffset;
				if (this.icon != null) {
					int offset = MathUtils.round((height - icon.getHeight())/2F);
					x += offset + this.inset;
					y += (height - icon.getHeight()) / 2;
					g.drawImage(this.icon,	x, y,  20);					
					textOffset = offset*5/2+this.icon.getWidth();
				}else{
					textOffset = this.inset + this.padding;
				}				
				if((this.captionText!=null || this.captionSource!=null) ){
					x = posX;
					y = posY;
					// Without render mode rebuildCaption leaves renderedCaption null, so the
					// string branch below is taken and this call repeats on every paint.
					if (this.renderedCaption==null) {
						this.rebuildCaption();
					}
					if(renderedCaption!=null){						
						// Pre-rendered captions ignore hAlign and always start at textOffset;
						// vertical centring uses three quarters of the image height.
						y += (height - (renderedCaption.getHeight()*3/4)) / 2;						
						g.drawImage(renderedCaption,x+textOffset,y,20);
					}else{
						g.setFont(font);
						
						// Only the left and right cases use textOffset; the centre case centres on
						// the whole width.
						if(this.hAlign == ALIGN_LEFT){
							x += textOffset;
						}else if(this.hAlign == ALIGN_RIGHT){
							String caption;
							if(this.captionSource!=null){
								caption=this.captionSource.toString();
							}else {
								caption=this.captionText;
							}
							x += width - g.getFont().stringWidth(caption) - textOffset;
						}else{
							String caption;
							if(this.captionSource!=null){
								caption=this.captionSource.toString();
							}else {
								caption=this.captionText;
							}
							x += (width - g.getFont().stringWidth(caption)) / 2;
						}							
						
						y += (height - g.getFont().getHeight()) / 2;						
						
						g.setColor(textColor.getRgb());
						String caption;
						if(this.captionSource!=null){
							caption=this.captionSource.toString();
						}else {
							caption=this.captionText;
						}
						g.drawString(caption, x, y,  20);	
					}				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG2.error("paint(): exception: ", e);
			
			g.setColor(0x00FF0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	/**
	 * Sets the bounds and, if enabled, shrinks the font until the caption fits the width.
	 */
	@Override
	public final boolean setBounds(int x, int y, int w, int h) {
		// TextButton.setBounds runs first, so width, height and the icon are current before the
		// available width is measured.
		super.setBounds(x, y, w, h);

		// Here the plain caption wins over the localized one, the reverse of paint.
		String caption=this.captionText;
		if(caption == null){
			if(this.captionSource!=null) {
				caption = this.captionSource.toString();
			}
		}
		if(this.fitToWidth && caption!=null && this.fitFont!=null && this.width > 0) {
			// Available width follows paint's layout: with an icon it subtracts both the left gap
			// and textOffset, and without one only padding, which setFontFit set to half the base
			// font height and which this method never changes. For width 200, inset 0, no icon and
			// padding 10, the caption may use 190 pixels.
			int maxSize = this.width - 2*this.inset;
			if (this.icon != null) {
				int offset = MathUtils.round((height - icon.getHeight())/2F);
				maxSize -= offset + offset*5/2+this.icon.getWidth();
			}else{
				maxSize -= this.padding;
			}
			
			// Fitting restarts from the base font each time, so a wider bound can grow the font
			// back. Heights drop one step at a time until the caption fits or the renderer's
			// minimum height is reached; a caption too long even at the minimum keeps that
			// smallest size.
			Font font = this.fitFont;			
			int h2 = this.fitFont.getHeight();
			int width = font.stringWidth(caption);			
			
			while (width > maxSize && h2 > TextRenderer.getMinHeight()) {
				h2 -= 1;
				font = TextRenderer.getFont(h2, font.getStyle2());
				width = font.stringWidth(caption);
			}			
			// font is assigned directly rather than through setFont, so fontMode and padding stay
			// as setFontFit left them.
			this.font = font;
		}
		// Always reports a change, whatever super.setBounds returned.
		return true;
	}

	@Override
	public final int getPreferredWidth() {
		// Adds the caption, one trailing padding and one inset to paint's textOffset, which
		// depends on the current height when there is an icon. Without a font or caption only
		// textOffset is returned. With no icon, inset 2, padding 8 and a 100-pixel caption the
		// result is 10+100+8+2=120.
		int textOffset;
		if (this.icon != null) {
			int offset = MathUtils.round((height - icon.getHeight())/2F);			
			textOffset = offset*5/2+this.icon.getWidth();
		}else{
			textOffset = this.inset + this.padding;
		}			
		String caption=null;
		if(this.captionSource!=null){
			caption=this.captionSource.toString();
		}else {
			caption=this.captionText;
		}
		
		int tw = textOffset;
		if (this.font != null && caption!=null) {
			tw += this.font.stringWidth((caption).toString()); 
			tw += this.padding;		
			tw += this.inset;
		}
		return tw;
	}
		
}
