/*
 * Opens the player with code MC and presses a button on the navigation, menu and info pages. It
 * then checks the pad page: the title arrives and lies above the touch area, an upward drag sends
 * MC.Up, and a broadcast mute shows on the play bar.
 */
package de.a.a.screens;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MediaCenterJobTest extends PlayerJobBase {

	@Test
	public void eachPageSendsItsCommandsAndTheTitleShows() throws Exception {
		MediaCenterScreen mc = open("MC", MediaCenterScreen.class);
		press(mc, mc.getNaviScreen(), "MC.Ok");
		press(mc, mc.getMenuScreen(), "MC.Next");
		press(mc, mc.getInfoScreen(), "MC.Guide");
		PadScreen pad = mc.getPadScreen();
		page(mc, pad);
		await("the next title on the pad", () -> pad.getMessageLabel().getText().contains("song.mp3"), 5000);
		MessageLabel title = pad.getMessageLabel();
		// findChildAt one pixel inside the label must return the label itself, not the touch area
		// below it.
		assertSame("the title on top of the touch area", title, pad.findChildAt(title.getX() + 1, title.getY() + 1));
		int x = pad.pointerArea.getX() + pad.pointerArea.getWidth() / 2, y = pad.pointerArea.getY() + pad.pointerArea.getHeight() / 2;
		// An upward drag of 150 px from the centre of the touch area.
		step("drag " + x + " " + y + " " + x + " " + (y - 150));
		sent("MC.Up");
		server.broadcast("MC.MU=1");
		await("muted", () -> mc.getMenuScreen().getPlayBar().muted, 5000);
	}

	/** turns to the page, taps its button and waits for the command at the PC */
	void press(MediaCenterScreen mc, MenuPanel page, String command) throws Exception {
		page(mc, page);
		tap(page.findButton(command));
		sent(command);
	}
}
