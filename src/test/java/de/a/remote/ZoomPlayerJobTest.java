/*
 * Opens the ZP panel and waits for the track length on its seek control, then turns to the Navi
 * page and checks that its Up key sends ZP.Up.
 */
package de.a.remote;

import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ZoomPlayerPanel;

import org.junit.Test;

/**
 * Zoom Player: the Navi page's keys reach the PC, and the track length the PC sends shows on the
 * Play page's time label.
 */
public class ZoomPlayerJobTest extends ProgramJobTest {

	@Test
	public void navigatesAndShowsTheLength() throws Exception {
		ZoomPlayerPanel zoom = open("ZP", ZoomPlayerPanel.class);
		await("the PC's length shown", () -> zoom.getSeekControl().getVolumeBar().getText().endsWith("0:30"), 10000);
		nextPage();
		ContainerPanel navi = (ContainerPanel) field(zoom, "naviPanel");
		await("Navi page", () -> navi.isVisible(), 5000);
		tap(navi.findButton("ZP.Up"));
		sent("ZP.Up");
	}
}
