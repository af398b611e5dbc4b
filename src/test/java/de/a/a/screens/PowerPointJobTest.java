/*
 * Opens the player with code PP, taps next page and shows a broadcast title on the slideshow page.
 * It then turns to the pad page, drags on it for mouse commands and waits for the same title
 * there.
 */
package de.a.a.screens;

import org.junit.Test;

public class PowerPointJobTest extends PlayerJobBase {

	@Test
	public void turnsPagesMovesTheMouseAndShowsTheTitle() throws Exception {
		PowerPointPanel pp = open("PP", PowerPointPanel.class);
		SlideshowPanel show = pp.getSlideshowPanel();
		tap(show.findButton("PP.NextPage"));
		sent("PP.NextPage");
		server.broadcast("PP.TI=Results");
		await("the title", () -> "Results".equals(show.getToolbar().getText()), 5000);
		PadPanel2 pad = pp.getPadPanel();
		page(pp, pad);
		ScaledPanel view = pad.pageView;
		// Drags from a quarter across and three quarters down, 40 px right and 30 px up.
		int x = view.getX() + view.getWidth() / 4, y = view.getY() + view.getHeight() * 3 / 4;
		step("drag " + x + " " + y + " " + (x + 40) + " " + (y - 30));
		sent("SY.MouseMoveStart");
		sent("SY.MouseMove=");
		await("the title on the pad", () -> "Results".equals(pad.getMessageLabel().getText()), 5000);
	}
}
