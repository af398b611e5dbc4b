/*
 * Abstract base for menu screens laid out on a three-column grid. The grid sizes first come from
 * the screen's short side and are recomputed in setBounds: when the height exceeds the width the
 * given width is used, otherwise the short side. paintContent draws either the children or a
 * notice; the notice appears only when aspectRatio is below 1 and bit 4 of flags is clear. flags
 * starts at 5, which includes bit 4, so the notice appears only after setFlag(4, false). The title
 * is a LocalizedText; getTitle returns its text and getSubtitle its key.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import de.bravemex.color.MathUtils;

public abstract class MenuPanel extends ContainerPanel {
	
	private static Logger log = LoggerFactory.getLogger(MenuPanel.class);
	
	protected static float scaleFactor = 0.013f; // of shortest side
	protected static float spacingRatio = 0.32f;
	protected static float zoomLimit = 1.5f;
	protected static float minScale = 2.0f;
	protected static int defaultHeight = MainScreen.scale(15);
	
	/**
	 * With a short side of 360: margin round(4.68) = 5, itemWidth 350 / 3 = 116, columnGap 350 / 4
	 * = 87.
	 */
	protected int margin = MathUtils.round(MainScreen.shortSide * scaleFactor);
	protected int itemWidth = (MainScreen.shortSide - margin*2) / 3;
	protected int halfItemWidth = itemWidth / 2;
	protected int thirdWidth = (itemWidth*2) / 3;
	protected int quarterWidth = (itemWidth*3) / 4;
	protected int smallGap = itemWidth / 6;
	protected int columnGap = (MainScreen.shortSide - margin*2) / 4;
	
	protected int flags = 0x5;
	
	private LocalizedText titleText;
	protected boolean active;
	
	public MenuPanel(ContainerPanel owner){
		super(owner);
		this.setTitle("<title>");
		this.active = false;
	}
	
	public static int scaleValue(int value) {
		return MathUtils.round(value*scaleFactor);
	}
	
	/**
	 * Sets or clears every bit of flag together.
	 */
	protected final void setFlag(int flag, boolean cond){
		if (cond){
			this.flags |= flag;
		} else {
			this.flags &= ~flag;
		}
	}
	
	/**
	 * Paints the component and its child components.
	 */
	public void paint(Graphics g){
		paintContent(g, 0, 0, this.isVisible());
	}

	/**
	 * Paints the component and its child components.
	 */
	public final void paintContent(Graphics g, int offx, int offy, boolean visible){
		// A call with visible false draws nothing and leaves the Graphics untouched.
		if (visible){
			g.translate(offx, offy);
			if (aspectRatio < 1.0f && !this.hasFlag(4)){
				MainScreen.fillRegion(g, Theme.bevelDark, posX, posY + offy, width, height);
				g.setFont(MainScreen.fontNormal);
				g.setColor(Theme.iconAccent.getRgb());
				// Drawn at the panel's center point in the accent color over a dark fill.
				g.drawString(Localizer.translate("Landscape not available"), posX + width / 2, posY + height / 2, 65);
			} else {
				super.paintChildren(g, true);
			}
			// The translation is undone, so the caller's Graphics gets its prior origin back.
			g.translate(-offx, -offy);
		}
	}
	
	/**
	 * Redefines the bounds of this component and recalculates the grid sizes.
	 * 
	 * @param x		New X of this component
	 * @param y		New Y of this component
	 * @param w		New width of this component
	 * @param h		New height of this component
	 */
	public final boolean setBounds(int x, int y, int w, int h){
		// Example: 360 by 640 uses width 360, giving margin 5 and itemWidth 116. 640 by 360 uses
		// the short side, so it gets the same grid.
		if (h > w){ // if W < H
			margin = scaleValue(w);
			itemWidth = (w-(margin*2)) / 3;
			columnGap = (w-(margin*2)) / 4;
		} else {
			margin = scaleValue(MainScreen.shortSide);
			itemWidth = (MainScreen.shortSide-(margin*2)) / 3;
			columnGap = (MainScreen.shortSide-(margin*2)) / 4;
		}
		halfItemWidth = itemWidth / 2;
		thirdWidth = (itemWidth*2) / 3;
		quarterWidth = (itemWidth*3) / 4;
		smallGap = itemWidth / 6;
		
		// The derived sizes are updated before delegating; the result is the superclass's.
		return super.setBounds(x, y, w, h);
	}
	
	public void setActive(boolean active){
		this.active = active;
	}
	
	public final void setTitle(String title){
		this.titleText = new LocalizedText(title);
	}	
	
	public final boolean hasFlag(int f){
		// True if any bit of f is set.
		return (this.flags & f) == 0 ? false : true;
	}
	
	public final boolean isActive(){
		return active;
	}
	
	public final String getTitle(){
		return this.titleText.toString();
	}
	
	public final String getSubtitle(){
		return this.titleText.getKey();
	}
}
