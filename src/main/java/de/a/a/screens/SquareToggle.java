/*
 * Draws a dark square, 20x20 unless resized, and when selected a filled circle in color centred
 * inside it; setSelected repaints only on a change.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.Colour;

/**
 * Square toggle that shows a filled circle when selected.
 */
public class SquareToggle extends BaseComponent {
	
	private static Logger LOG = LoggerFactory.getLogger(SquareToggle.class);
	
	private boolean selected = false;
	private Colour color = Theme.iconAccent;

	public SquareToggle(ContainerPanel pane) {
		super(pane);
		
		this.setSize(20, 20);
	}

	@Override
	public final void paint(Graphics g) {
		g.setColor(Theme.frameDark.getRgb());
		g.fillRect(this.posX, this.posY, this.width, this.height);
		
		if (this.selected) {
			// The circle is about 0.382 of the height, increased by one when needed so the
			// leftover width splits evenly. At 20x20, 7 becomes 8 and the circle sits 6 pixels in.
			int d = (int)(this.height * 0.382F);
			if(((this.width-d)%2)!=0) {
				d+=1;
			}
			g.setColor(this.color.getRgb());
			g.fillArc(posX + (width - d)/2, posY + (height - d)/2, d, d);
		}
	}

	public final void setColor(Colour color) {
		this.color = color;
	}

	public final boolean isSelected() {
		return this.selected;
	}
	
	public final void setSelected(boolean value){
		if(value != selected){
			selected = value;
			requestRepaint();
		}		
	}
}
