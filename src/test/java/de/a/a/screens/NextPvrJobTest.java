/*
 * Opens the player with code NP, drags up and taps on its pad, checks how a broadcast title is
 * shown, then presses OK on the navigation page.
 */
package de.a.a.screens;

import org.junit.Test;

public class NextPvrJobTest extends PlayerJobBase {

	@Test
	public void padAndNaviSendTheirCommandsAndTheTitleShows() throws Exception {
		NextPvrTab np = open("NP", NextPvrTab.class);
		PadPanel pad = np.getPad();
		ScaledPanel touch = pad.touchPad;
		// The drag starts three quarters down and rises by half the height; on a pad 200 px high,
		// that is from 150 to 50.
		int x = touch.getX() + touch.getWidth() / 2, y = touch.getY() + touch.getHeight() * 3 / 4;
		step("drag " + x + " " + y + " " + x + " " + (y - touch.getHeight() / 2));
		sent("NP.Up");
		tap(touch);
		sent("NP.Epg");
		server.broadcast("NP.TI=nPVR - Evening News");
		// The text before the " - " separator must be dropped from the shown title.
		await("the title without the program's name", () -> "Evening News".equals(pad.getScrollBar().getText()), 5000);
		NaviPanel navi = (NaviPanel) np.content.tabs.elementAt(1);
		page(np, navi);
		tap(navi.findButton("NP.Ok"));
		sent("NP.Ok");
	}
}
