/*
 * Opens the WP panel and checks the title the server sends. It then checks that Play sends WP.Play
 * and swaps in Pause, and that one page turn hides the play bar for the page with the volume
 * control.
 */
package de.a.remote;

import de.a.a.screens.PlayerBar;
import de.a.a.screens.TextButton;
import de.a.a.screens.WinampPanel;

import org.junit.Test;

/**
 * Winamp's tab as MainScreen builds it: the title the PC sends (WP.TI through MessageRouter) shows
 * on the Play page, Play reaches the PC and the Pause button follows the state the PC sends back,
 * and the pages sit in the tab strip (a drag turns to the Playlist page).
 */
public class WinampJobTest extends ProgramJobTest {

	@Test
	public void playsAndShowsTheTitle() throws Exception {
		WinampPanel winamp = open("WP", WinampPanel.class);
		PlayerBar play = winamp.getSeekControl();
		// The text is the current track's file name, which the server's track() sends as WP.TI.
		await("the PC's title shown", () -> play.getProgressBar().getText().equals("notes.txt"), 10000);
		TextButton playButton = play.findButton("WP.Play"), pauseButton = play.findButton("WP.Pause");
		tap(playButton);
		sent("WP.Play");
		await("Pause shown", () -> pauseButton.isVisible() && !playButton.isVisible(), 5000);
		nextPage();
		await("Playlist page", () -> winamp.getVolumeControl().isVisible() && !play.isVisible(), 5000);
	}
}
