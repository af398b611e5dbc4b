/*
 * Draws a dark filled square and, when checked, a check-mark image from ImageCache, tinted with
 * the shared checkColor and sized to about 0.618 of the height. The image is rebuilt when
 * setBounds sees a new size or when paint finds that checkColor's RGB differs from cachedColor.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.Colour;
import de.bravemex.platform.ImageCache;

/**
 * Square box that shows a check mark when checked.
 */
public class CheckBox extends BaseComponent {
	
	private static Logger LOG = LoggerFactory.getLogger(CheckBox.class);
	
	private static Colour checkColor = Theme.iconAccent;
	protected Image checkImage;
	/**
	 * -1 makes the first paint try to build the image.
	 */
	private int cachedColor = -1;
	
	private boolean checked = false;

	public CheckBox(ContainerPanel pane) {
		super(pane);
	}

	/**
	 * Skipped while unsized; cachedColor then stays stale, so the next paint retries. A
	 * 40-pixel-high box asks for a 24-pixel mark (40*0.618, truncated).
	 */
	private void rebuildCheckImage() {
		if(width>0 && height>0) {
			cachedColor = CheckBox.checkColor.getRgb();
		    this.checkImage = ImageCache.getImage("new/check_mark", (int) (this.height * .618F), cachedColor);
		}
	}

	@Override
	public final void paint(Graphics g) {
		if(CheckBox.checkColor.getRgb()!=cachedColor) {
			rebuildCheckImage();
		}
		g.setColor(Theme.frameDark.getRgb());
		g.fillRect(this.posX,this.posY,this.width,this.height);
		
		if(checked && checkImage!=null) {			
			// Centred horizontally; y is the vertical middle, passed with anchor 6.
			g.drawImage(checkImage, this.posX+(this.width-checkImage.getWidth())/2, this.posY+this.height/2, 6);
		}
		
	}
	
	public final boolean isChecked(){
		return checked;
	}
	@Override
	public final boolean setBounds(int x, int y, int w, int h) {
		// An unchanged size keeps the image and returns super's result; a new size rebuilds the
		// image and always reports a change.
		boolean changed=true;
		if(w==width && h==height) {
			changed=super.setBounds(x, y, w, h);
		}else {
			super.setBounds(x, y, w, h);
			rebuildCheckImage();
		}
		
		return changed;
	}
	
	public final void setChecked(boolean value){
		if(value != checked){
			checked=value;
			requestRepaint();
		}
		
	}
}
