/*
 * Opens MP through the common program helper, goes back to the main menu and taps the MC tile. It
 * waits for the MC.notstarting notice, lets the program run one more second, and checks that
 * MC.Start never reached the server and that the notice is still shown.
 */
package de.a.remote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import de.a.a.screens.MainScreen;
import de.a.a.screens.MediaPlayerPage;

import org.junit.Test;

/**
 * Media Player and Media Center exclude each other: while Media Player runs, the Media Center tile
 * tells to close it first and does not start Media Center.
 */
public class MediaExclusionJobTest extends ProgramJobTest {

	@Test
	public void mediaCenterWaitsForMediaPlayer() throws Exception {
		open("MP", MediaPlayerPage.class);
		step("key BACK"); // to the main menu
		tapTile("MCClosed");
		await("the notice", () -> button(MainScreen.dialogs, "MC.notstarting.Dialog.Ok") != null, 5000);
		// The extra second gives a late MC.Start time to arrive before the check.
		step("wait 1000");
		assertFalse(server.received().contains("MC.Start"));
		assertNotNull(button(MainScreen.dialogs, "MC.notstarting.Dialog.Ok"));
	}
}
