/*
 * Paints a start-up splash over the current clip: a black fill, then two white text lines at the
 * clip's horizontal middle. The first line sits at 60% of the height, the second one and a half
 * font heights lower.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Overlay;

import app.dialog.Graphics;
/**
 * Splash painter.
 */
public final class SplashPainter extends Overlay {
	
	public final void paint(Graphics g){
		int x = g.getClipX();
		int y = g.getClipY();
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		
		g.setColor(0);
		g.fillRect(x, y, width, height);

		g.setFont(Font.getFont(0, 0, 8));		
		g.setColor(0xffffff);
		g.drawString("starting", x + width/2, y + height * 6/10, 65);
		
		g.drawString("TouchRemote", x + width/2, y + height * 6/10 + g.getFont().getHeight() * 3 / 2, 65);
	}			
}
