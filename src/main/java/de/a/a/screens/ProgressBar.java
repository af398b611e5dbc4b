/*
 * Bar that fills its bounds with a dark frame colour and then fills a left part, in proportion to
 * a clamped fraction, with the base colour.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class ProgressBar extends BaseComponent {
	private static Logger log = LoggerFactory
	.getLogger(ProgressBar.class);

	/**
	 * Stays -1 until setFraction is first called; after that it always lies within 0 to 1.
	 */
	private float fraction = -1;
	
	public ProgressBar(ContainerPanel parent) {
		super(parent);
	}
	
	public final void setFraction(float fraction) {
		if (fraction < 0)
			this.fraction = 0;
		else if (fraction > 1.0f)
			this.fraction = 1f;
		else
			this.fraction = fraction;
	}
	
	@Override
	public final void paint(Graphics g) {
		if (!isVisible() || !overlapsClip(g))
			return;
		
		try {
			MainScreen.fillRegion(g, Theme.frameDark, posX, posY, width, height);
			// The fill width truncates fraction times width, so 0.25 of 200 px fills 50 px.
			MainScreen.fillRegion(g, Theme.baseColor, posX, posY, (int)(this.fraction*width), height);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("paint(): exception: ", e);
			g.setColor(0xff0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}
}
