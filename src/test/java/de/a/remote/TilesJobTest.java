/*
 * Connects and dismisses the welcome and the settings. It then takes the WP program through start,
 * opening and closing, checking the commands sent and which of the two tiles is visible.
 */
package de.a.remote;

import static org.junit.Assert.assertSame;

import de.a.a.screens.MainScreen;
import de.a.a.screens.TextButton;
import de.a.a.screens.WinampPanel;

import org.junit.Test;

/**
 * Main menu tiles: a closed tile starts its program, XX.RN=1 (through MessageRouter) turns it into
 * the running tile, which opens the program's tab; the tab's close entry asks, then sends XX.close,
 * and the PC's XX.RN=0 turns the tile back.
 */
public class TilesJobTest extends ProgramJobTest {

	@Test
	public void startsOpensAndClosesAProgram() throws Exception {
		connect();
		MainScreen screen = RemoteMidlet.mainScreen;
		step("key BACK"); // the first-run welcome
		step("key BACK"); // the settings it opened
		// Both tiles are looked up once; afterwards only their visibility is checked as the
		// program starts and closes.
		TextButton closed = screen.mainMenu.findButton("WPClosed"), running = screen.mainMenu.findButton("WPRunning");
		tapTile("WPClosed");
		sent("WP.Start");
		await("running tile", () -> running.isVisible() && !closed.isVisible(), 10000);
		step("key BACK");
		// The running tile must lead to the WP panel that findScreen returns.
		tap(running);
		assertSame(screen.findScreen(WinampPanel.class), screen.getCurrentScreen());
		step("key MENU");
		tap(button(field(RemoteMidlet.mainScreen, "softKeys"), "WP.close"));
		// The close entry opens a confirmation, and only its OK is followed by the WP.close check.
		tap(button(MainScreen.dialogs, "WP.close.Dialog.Ok"));
		sent("WP.close");
		await("closed tile", () -> closed.isVisible() && !running.isVisible(), 10000);
	}
}
