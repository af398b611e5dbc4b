/*
 * Opens the VP panel and turns two pages to its DVD control, then checks that its menu and Play
 * buttons send their commands and that Pause replaces Play once the PC's state comes back.
 */
package de.a.remote;

import de.a.a.screens.DvdMenu;
import de.a.a.screens.TextButton;
import de.a.a.screens.VlcPanel;

import org.junit.Test;

/**
 * VLC's DVD page: its menu keys reach the PC, and its own Play/Pause follow the state the PC sends
 * back.
 */
public class VlcJobTest extends ProgramJobTest {

	@Test
	public void drivesTheDvdMenu() throws Exception {
		VlcPanel vlc = open("VP", VlcPanel.class);
		nextPage();
		nextPage();
		DvdMenu dvd = vlc.getStatusControl();
		await("DVD page", () -> dvd.isVisible(), 5000);
		tap(dvd.findButton("VP.DvdMenu"));
		sent("VP.DvdMenu");
		TextButton play = dvd.findButton("VP.Play"), pause = dvd.findButton("VP.Pause");
		tap(play);
		sent("VP.Play");
		await("Pause shown on the DVD page", () -> pause.isVisible() && !play.isVisible(), 5000);
	}
}
