/*
 * Draws a button from a background fill (flat, or gradient pixel arrays when faded), a caption, an
 * icon and an optional top border strip, and turns touch events into a pressed state and queued
 * clicks. rebuildCache derives the scaled, tinted icon, the pressed colour and the gradients from
 * the size and colours. Setters call it once the button has a size, and paint calls it again
 * whenever baseBackground or background no longer match the RGB values it recorded. The caption
 * comes from captionSource when set, else captionText, and is either drawn with font or, in
 * fontMode 1, pre-rendered into renderedCaption.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.Colour;
import de.bravemex.platform.ImageCache;
import de.bravemex.platform.TextRenderer;

/**
 * Clickable button with an optional icon, a text caption and a click listener.
 * Content is centered on the given width and/or height by default.
 */
public class TextButton extends BaseComponent implements AppItem {
	
	
	private static Logger LOG=LoggerFactory.getLogger(TextButton.class);

	/**
	 * Horizontal constants feed hAlign and iconHAlign, vertical ones vAlign and iconVAlign; paint
	 * treats any value other than left/right or top/bottom as centre.
	 */
	public static int ALIGN_CENTER = 0;
	public static int ALIGN_LEFT = 1;
	public static int ALIGN_RIGHT = 2;
	public static int VALIGN_CENTER = 0;
	public static int VALIGN_TOP = 1;
	public static int VALIGN_BOTTOM = 2;
	
	protected Image icon;	

	protected RemoteMidlet host;

	/**
	 * When non-null its toString is the caption for every method of this class, taking precedence
	 * over captionText.
	 */
	protected LocalizedText captionSource;
	/**
	 * Plain caption text, used when no localized caption is set.
	 */
	protected String captionText;
	/**
	 * Pre-render caption for embedded fonts
	 */
	protected Image renderedCaption;
	
	/**
	 * Name returned by {@link #getName()}.
	 */
	public String title;
	/**
	 * Used for string captions and for the preferred width; set through setFont, which also
	 * derives padding.
	 */
	protected Font font;
	protected int fontSize;
	protected String iconPath;
	protected String hoverIconPath;
	
	/**
	 * Set by event 19 and cleared by event 21, by moving the button and by hiding it; paint picks
	 * the pressed background from it.
	 */
	public boolean pressed;
	/**
	 * When true, event type 3 also queues a click.
	 */
	public boolean selectable; 
	
	/**
	 * Fraction of the inner height (height minus both insets) that rebuildCache uses as the base
	 * icon size.
	 */
	protected float iconScale = 0.618F;
	protected float textScale = 1;
	/**
	 * When on, rebuildCache enlarges the icon for wide buttons; setTextScale switches it off for
	 * good.
	 */
	protected boolean autoScale = true;
	protected int padding = 0;
	
	/**
	 * 1 makes rebuildCaption render the caption to an image at fontSize; 0 leaves string drawing
	 * to paint.
	 */
	protected int fontMode = 0;
	private boolean enabled = true;
	
	private boolean bordered = false;
	private boolean highlighted = false;
	
	/**
	 * defaults to center, but can be set to something else.
	 */
	protected int hAlign = ALIGN_CENTER;
	protected int vAlign = VALIGN_CENTER;

	protected int iconHAlign = ALIGN_CENTER;
	protected int iconVAlign = VALIGN_CENTER;
	
	protected int inset = 0;
	
	protected Colour background = Theme.baseColor;
	/**
	 * Null until rebuildCache derives it from background.
	 */
	protected Colour pressedBackground = null;

	/**
	 * Despite its name, records background's RGB at the last rebuildCache; -1 makes the first
	 * paint rebuild.
	 */
	protected int cachedPressedColor = -1;
	/**
	 * Below 1, rebuildCache builds translucent gradient arrays and paint draws those instead of
	 * flat fills.
	 */
	protected float fadeAmount = 1;
	
	protected boolean dirty=false;
	
	protected int[] gradientNormal=null;
	protected int[] gradientPressed=null;
	/**
	 * Colour the icon is tinted with; cachedBackgroundColor records its RGB so paint notices
	 * changes.
	 */
	protected Colour baseBackground = Theme.white;
	/** colour of the caption text */ 
	protected Colour textColor = Theme.white;
	

	protected int cachedBackgroundColor = -1;

	public CommandReceiver clickListener=null;

	public TextButton(String title,LocalizedText caption,String icon,RemoteMidlet host,ContainerPanel pane){
		this(title,caption,icon,host,pane,null);
	}
	public TextButton(String title,LocalizedText caption,String icon,RemoteMidlet host,ContainerPanel pane,Colour background){
		super(pane);
		applyFields(title, null, caption, icon, null, host, false, background);
	}
	
	public TextButton(String title,String caption,String icon,RemoteMidlet host,ContainerPanel pane,boolean selectable){
		this(title,caption,icon,host,pane,selectable,null);
	}
	public TextButton(String title,String caption,String icon,RemoteMidlet host,ContainerPanel pane,boolean selectable,Colour background){
		super(pane);
		applyFields(title, caption, null, icon, null, host, selectable, background);
	}

	public TextButton(String title,String caption,String icon,String iconHover,RemoteMidlet host,ContainerPanel pane){
		this(title,caption,icon,iconHover,host,pane,null);
	}
	public TextButton(String title,String caption,String icon,String hoverIcon,RemoteMidlet host,ContainerPanel owner,Colour background){
		super(owner);		
		applyFields(title, caption, null, icon, hoverIcon, host, false, background);		
	}
	
	/**
	 * The String caption goes to captionText and the LocalizedText captionText goes to
	 * captionSource. A non-null background replaces baseBackground, which is the icon tint, not
	 * the fill colour.
	 */
	private void applyFields(String title, String caption, LocalizedText captionText, String icon, String hoverIcon, RemoteMidlet host, boolean selectable, Colour background) {
	    state = BaseComponent.FLAG_BIT_2 | BaseComponent.FLAG_BIT_1 | BaseComponent.FLAG_BIT_11 | BaseComponent.FLAG_BIT_4 | BaseComponent.FLAG_BIT_15;	    
	    this.title = title;
	    this.captionText = caption;
	    this.captionSource=captionText;
	    this.iconPath = icon;
	    this.hoverIconPath = hoverIcon;
	    this.host = host;
	    this.selectable = selectable;
	    if (background!=null) {
			this.baseBackground = background;
		}
	}
	
	@Override
	public final String getName() {
		return (this.title != null ? this.title : "");
	}
		
	/**
	 * Without a size, the cache is built later by setBounds.
	 */
	public final void setIconScale(float scale) {
		if (scale != this.iconScale) {
			this.iconScale = scale;
			if (this.width > 0 && this.height > 0) {
				this.rebuildCache();
			}
		}
	}
	
	/**
	 * Setting font size will activate render font mode.
	 */
	public final void setFontSize(int size){
		// Render mode is switched on even when the size is unchanged, but the image is rebuilt
		// only for a new size.
		this.fontMode=1;
		if(size != this.fontSize) {
			this.fontSize=size;
			this.rebuildCaption();
		}
	}
	
	public final void setAlignment(int hAlign, int vAlign) {
		this.hAlign = hAlign;
		this.vAlign = vAlign;
	}
	
	/**
	 * Setting font will disable render font mode.
	 * 
	 * @param font
	 */
	public final void setFont(Font font) {
		// padding becomes half the font height, for example 10 for a 20-pixel font, replacing any
		// earlier setPadding value.
		this.fontMode=0;
		this.font = font;
		padding = font.getHeight()/2;		
	}
	
	@Override
	public void paint(Graphics g) {
		if (!isVisible()){
			return;			
		}
		boolean intersects=overlapsClip(g);
		try {
			if(intersects){
				// Rebuilds when the icon tint or the fill colour has changed since the last
				// rebuildCache, which covers colours changed through setColors.
				if (this.cachedBackgroundColor != this.baseBackground.getRgb() || this.cachedPressedColor != this.background.getRgb()) {					
					this.rebuildCache();
				}
				int x = posX;
				int y = posY;
				// Stays 0 for a centred caption; top or bottom captions store their extent so the
				// icon can be placed beside them.
				int textHeight = 0;
				if(this.gradientNormal!=null){
					if(pressed) {
						g.drawRGB(gradientPressed, width - this.inset*2, this.inset+x,this.inset+y, width - this.inset*2, height - this.inset*2);
					} else {
						g.drawRGB(gradientNormal, width - this.inset*2, this.inset+x,this.inset+y, width - this.inset*2,  height - this.inset*2);
					}
				}else{				
				    if(pressed) {
						MainScreen.fillRegion(g, pressedBackground, this.inset+x, this.inset+y, width - this.inset*2,  height - this.inset*2);
				    } else {						
						MainScreen.fillRegion(g, background, this.inset+x, this.inset+y, width - this.inset*2,  height - this.inset*2);
					}
				}				
				String caption;
				if(captionSource!=null){
				    caption=captionSource.toString();
				}else {
					caption=captionText;
				}
				if(caption != null) {
					x = posX;
					y = posY;
					// Margin is 5% of the smaller side, rounded: a 200x40 button gets 2 pixels.
					int textSpace = MathUtils.round(Math.min(width * 0.05F, height * 0.05F));
					// In fontMode 0 this leaves renderedCaption null, so the string branch is
					// taken and the call repeats on every paint.
					if (renderedCaption==null) {
						this.rebuildCaption();
					}
					if(renderedCaption!=null){
						if(this.hAlign == ALIGN_LEFT){
							x += this.inset + textSpace;
						}else if(this.hAlign == ALIGN_RIGHT){
							x += width - renderedCaption.getWidth() - this.inset - textSpace;
						}else{
							x += (width - renderedCaption.getWidth()) / 2;
						}							
						if(this.vAlign == VALIGN_TOP){
							y += this.inset + textSpace;							
							textHeight = renderedCaption.getHeight() + textSpace;
						}else if(this.vAlign == VALIGN_BOTTOM){
							// Bottom alignment and centring use three quarters of the image
							// height.
							y += height - (renderedCaption.getHeight()*3/4) - this.inset - textSpace;
							textHeight = renderedCaption.getHeight()*3/4 + textSpace;
						}else{
							y += (height - (renderedCaption.getHeight()*3/4)) / 2;
						}
						
						// padding is added after alignment in all three cases, so it also shifts
						// centred and right-aligned images to the right.
						x+=this.padding;
						g.drawImage(renderedCaption,x,y,20);
					}else{
						g.setFont(font);
						if(this.hAlign == ALIGN_LEFT){
							x += this.inset + textSpace + padding;
						}else if(this.hAlign == ALIGN_RIGHT){
							x += width - g.getFont().stringWidth(caption) - this.inset - textSpace - padding;
						}else{
							// Centred strings ignore padding and inset.
							x += (width - g.getFont().stringWidth(caption)) / 2;
						}							
						if(this.vAlign == VALIGN_TOP){
							y += this.inset + textSpace;							
							textHeight = g.getFont().getHeight() + textSpace;
						}else if(this.vAlign == VALIGN_BOTTOM){
							// Bottom alignment measures from the baseline rather than the full
							// font height.
							y += height - g.getFont().getBaseline() - this.inset - textSpace;
							textHeight = g.getFont().getBaseline() + textSpace;
						}else{
							y += (height - g.getFont().getHeight()) / 2;
						}	
						g.setColor(textColor.getRgb());
						g.drawString(caption, x, y,  20);	
					}					
				}
				if (this.icon != null) {
					x = posX;
					y = posY;
					// Icon margin is 10% of the smaller side, rounded.
					int imageSpace = MathUtils.round(Math.min(width * 0.1F, height * 0.1F));
	
					if (this.iconHAlign == ALIGN_LEFT) {
						x += this.inset + imageSpace;
					} else if (this.iconHAlign == ALIGN_RIGHT) {
						x += width - this.icon.getWidth() - this.inset - imageSpace;
					} else {
						x += (width - this.icon.getWidth()) / 2;
					}
					// When the icon and the caption share the top or bottom edge, textHeight
					// pushes the icon past the caption; a centred icon moves half of textHeight
					// away from a top or bottom caption. For height 100, a 40-pixel icon and a top
					// caption with textHeight 20, y becomes posY+(100+20-40)/2 = posY+40.
					if (this.iconVAlign == VALIGN_TOP) {
						if(this.vAlign == VALIGN_TOP){
							y += this.inset + imageSpace + textHeight;
						} else {
							y += this.inset  + imageSpace;
						}
					} else if (this.iconVAlign == VALIGN_BOTTOM) {
						if(this.vAlign == VALIGN_BOTTOM){
							y += height - this.icon.getHeight() - this.inset - imageSpace - textHeight;
						} else {
							y += height - this.icon.getHeight() - this.inset - imageSpace;
						}
					} else {
						if(this.vAlign == VALIGN_BOTTOM){
							y += (height - textHeight - icon.getHeight()) / 2;
						} else {
							y += (height + textHeight- icon.getHeight()) / 2;
						}
					}
					g.drawImage(this.icon,	x, y,  20);
				}
				
				// The strip spans the inner width and is 1.5 insets high, so with inset 4 it is 6
				// pixels and with inset 0 nothing shows; highlighted selects its colour.
				if (this.bordered) {
					if (this.highlighted) {
						g.setColor(Theme.focus.getRgb());
					} else {
						g.setColor(Theme.green.getRgb());
					}
					g.fillRect(
							this.posX + inset, this.posY + inset,
							this.width - (2 * inset), 3 * inset / 2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("paint(): exception: ", e);
			
			g.setColor(0x00FF0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	public final void setClickListener(CommandReceiver value) {
		this.clickListener = value;
	}

	/**
	 * Update caption, only request update and refreshes if caption changes.
	 * 
	 * @param caption
	 */
	public final void setCaption(LocalizedText caption){
		// An unchanged key is ignored. A new one is rendered again only in fontMode 1, while
		// string mode simply reads it on the next paint.
		if(!caption.isSameKey(this.captionSource)){
			this.captionSource=caption;
			this.rebuildCaption();
		}
	}
	
	/**
	 * Set button colors.
	 * 
	 * @param text
	 */
	public final void setColors(Colour text) {
		// One colour serves as text colour and base background. paint notices the changed base
		// background and rebuilds the tinted icon.
		this.textColor = text;		
		this.baseBackground = text;		
	}

	/**
	 * A null pressed colour lets rebuildCache derive one from back.
	 */
	public final void setColorsWithFade(Colour back, float fade) {
		applyColors(back, null, fade);
	}
	
	public final void setPressedColors(Colour background, Colour pressedBackground) {
		applyColors(background, pressedBackground, this.fadeAmount);
	}

	/**
	 * rebuildCache returns early without a size. paint then rebuilds once it sees the colour
	 * mismatch.
	 */
	private void applyColors(Colour background, Colour pressedBackground, float fade) {
		this.background = background;		
		this.pressedBackground = pressedBackground;
		this.fadeAmount = fade;
		rebuildCache();
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets the bounds and rebuilds the cache when the size changes or a repaint is pending.
	 */
	@Override
	public boolean setBounds(int x, int y, int w, int h) {
		boolean bRebuild = (w != width || h != height);
			
		// Moving the button clears pressed, so it is not drawn pressed at its new position.
		if ((x != posX) || (y != posY)) {
			this.pressed = false;
		}
		
		boolean result=super.setBounds(x, y, w, h);
		// A pending repaint also forces a rebuild at the same size. The non-short-circuit OR
		// reports a change when either the size changed or super reported one.
		if (bRebuild || MainScreen.repaintPending2) {
			this.rebuildCache();
		}
		return bRebuild | result;
	}

	/**
	 * Handles touch events.
	 * 
	 * @param me 
	 */
	@Override
	public final void handleEvent(GestureEvent me) {
		// Events 19 and 21 only toggle the pressed look. Type 1, and type 3 for selectable
		// buttons, queue this button on the host's platformBridge. Type 1 leaves pressed
		// unchanged.
		if (me.type == 19) {
			this.pressed = true;		
			requestRepaint();			
		} else if (me.type == 1) {
			this.host.platformBridge.enqueue(this);
		} else if (me.type == 3) {
			if (this.selectable) {
				this.host.platformBridge.enqueue(this);
			}
		} else if (me.type == 21) {
			this.pressed = false;
			requestRepaint();
		}
	}
	
	 @Override
	 final public CommandReceiver getClickListener() {
		 return this.clickListener;
	 }
	
	public final void setTextScale(float scale) {
		// Because autoScale is part of the condition, the first call takes effect even with the
		// current value and turns width-based icon sizing off. The value multiplies the icon size
		// in rebuildCache; the caption is not affected.
		if (scale != this.textScale || this.autoScale) {
			this.textScale = scale;
			this.autoScale = false;
			if (this.width > 0 && this.height > 0) {
				this.rebuildCache();
			}
		}
	}

	public final void setInset(int inset) {
		if (inset != this.inset) {
			this.inset = inset;
			if (this.width > 0 && this.height > 0) {
				this.rebuildCache();
			}
		}
	}

	public final void setIconAlignment(int hAlign,	int vAlign) {
		this.iconHAlign = hAlign;
		this.iconVAlign = vAlign;
	}
	
	public final void setBackground(Colour background) {
		applyColors(background, null, this.fadeAmount);
	}
	
	@Override
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void disable() {
		enabled = false;
	}
	
	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Hiding the button clears pressed, so it does not reappear pressed.
		if (!visible && this.pressed) {
			this.pressed = false;
		}
	}

	@Override
	public final boolean isPressed() {
		return pressed;
	}
	
	@Override
	public final boolean isSelectable() {
		return this.selectable;
	}
	
	public final void clearSelectable() {
		this.selectable = false;
	}
	/**
	 * Sets the horizontal padding of the text.
	 * 
	 * @param padding
	 */
	public final void setPadding(int padding) {
		this.padding = padding;
	}
	
	public final void setHighlighted(boolean active) {
		// Only changes the border colour, and only once showBorder was called; no repaint is
		// requested.
		this.highlighted = active;
	}

	

	public final void showBorder() {
		bordered = true;
	}
	protected final void rebuildCaption(){
		String caption;
		if(this.captionSource!=null){
			caption=this.captionSource.toString();
		}else{
			caption=this.captionText;
		}
		// A missing or empty caption and fontMode 0 leave renderedCaption as it was. The image is
		// rendered in white whatever textColor is.
		if(fontMode==1 && caption!=null && caption.length()>0){
			renderedCaption=TextRenderer.getTextImage(caption, fontSize, Colour.WHITE);
		}
	}

	/**
	 * Forces a scaling and colorizing of the icon when size or color change.
	 */
	protected final void rebuildCache() {
	    // Without a size nothing is rebuilt and the recorded colours stay stale, so a later
	    // setBounds or paint retries.
	    if ((width <= 0) || (height <= 0)) {
	        return;
	    }

	    if (LOG.isDebugEnabled()) {
	    	this.timestamp = System.currentTimeMillis();
	    }
	    
	    this.cachedBackgroundColor = this.baseBackground.getRgb();
	    
	    if (this.iconPath != null) {
	    	int size;
	    	// offset is the scaled inner height. With autoScale, a width/height ratio above 1.25
	    	// is reduced by 0.25 and capped at 2; otherwise it is 1. A 200x40 button with inset 0
	    	// gives offset 24.72 and ratio 5, then 4.75, then 2, so the size is 49. A 100x80
	    	// button keeps ratio 1 and size 49 (80*0.618 = 49.44).
	    	float offset = (height - 2 * this.inset) * this.iconScale;
	    	
	    	if (this.autoScale) {
	    		float ratio = (float) this.width / this.height;
				if (ratio > 1.25F) {
					 ratio -= 0.25F;
				} else {
					ratio = 1;
				}
				if (ratio > 2) {
					ratio = 2;
				}
	    		size = MathUtils.round(ratio * offset);
	    	} else {
	    		// Without autoScale, textScale multiplies the base size: inner height 40 and scale
	    		// 1 give 25.
	    		size = MathUtils.round(offset * this.textScale);
	    	}
	      
	        icon = ImageCache.getImage(this.iconPath, this.hoverIconPath, size, this.cachedBackgroundColor);
	    }
	    
	    // A pressed colour equal to background is kept. Otherwise it is derived from background:
	    // brighter for a Lab lightness up to 72, darker above.
	    if (!background.equals(pressedBackground)) {
			float l = background.getLabL();
			if (l<=72) {
				pressedBackground = background.brighter();
			}else {
				pressedBackground = background.darker();
			}
		}
	    // Gradients are fetched for the inner area in pixels, for example 96*36 = 3456 for a
	    // 100x40 button with inset 2. They use copy() of both colours with fadeAmount set as
	    // opacity.
	    if(fadeAmount<1) {
			Colour normalRadial = background.copy();
			normalRadial.setOpacity(fadeAmount);
			Colour pressedRadial = pressedBackground.copy();
			pressedRadial.setOpacity(fadeAmount);
			gradientNormal = BackgroundCache.getBackground(normalRadial, (width - this.inset*2)*(height - this.inset*2));
			gradientPressed = BackgroundCache.getBackground(pressedRadial, (width - this.inset*2)*(height - this.inset*2));
		} else {
			gradientNormal = null;
			gradientPressed = null;
		}
	    // Recorded so paint can detect a background change.
	    this.cachedPressedColor = background.getRgb();

	    LOG.isDebugEnabled();
	}

	public final float getIconScale() {
		return this.iconScale;
	}

	public int getPreferredWidth() {
		// Caption width plus padding and inset on both sides, measured with font even in fontMode
		// 1. The icon is not counted, and 0 is returned without a font or caption. An 80-pixel
		// caption with padding 10 and inset 2 gives 104.
		Font textFont = font;

		String caption = null;
		if(this.captionSource!=null){
			caption=this.captionSource.toString();
		}else {
			caption=this.captionText;
		}
		
		int tw = 0;
		if (textFont != null && caption!=null) {
			tw = textFont.stringWidth((caption).toString()); 
			tw += 2 * this.padding;		
			tw += 2 * this.inset;
		}
		return tw;
	}

	

    
}
