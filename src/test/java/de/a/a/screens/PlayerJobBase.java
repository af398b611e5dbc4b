package de.a.a.screens;

import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;

/**
 * What the player job tests share: a player opened as a person opens it, from the main menu, and
 * its pages turned with taps on the page strip.
 */
abstract class PlayerJobBase extends JobTest {

	/**
	 * Connects, goes back to the main menu and taps the player's tile, which starts it on the PC
	 * and shows its screen; returns the screen once the PC reports it running and its pages are
	 * built.
	 */
	<T extends BaseTab> T open(String code, Class<T> type) throws Exception {
		connect();
		MainScreen main = RemoteMidlet.mainScreen;
		for (int i = 0; i < 3 && main.getCurrentScreen() != main.mainMenu; i++) {
			step("key BACK");
		}
		TextButton closed = main.mainMenu.findButton(code + "Closed");
		await("the tile laid out", () -> closed.getWidth() > 0, 10000);
		FlingContainer list = main.mainMenu.infoPanel;
		int below = closed.getY() + closed.getHeight() - (list.getY() + list.getHeight());
		if (below > 0) {
			int x = list.getX() + list.getWidth() / 2, y = list.getY() + list.getHeight() - 5;
			step("drag " + x + " " + y + " " + x + " " + (y - below - 20));
			int[] last = { -1 };
			await("the menu at rest", () -> last[0] == (last[0] = list.scrollOffset), 5000);
		}
		step("tap " + (closed.getX() + closed.getWidth() / 2) + " " + (closed.getY() + closed.getHeight() / 2 - list.scrollOffset));
		sent(code + ".Start");
		T screen = type.cast(main.findScreen(type));
		await(code + " shown", () -> main.getCurrentScreen() == screen, 5000);
		// RN=2 shows "Starting ..." on the screen; RN=1 clears it
		await(code + " running", () -> screen.message == null && main.mainMenu.findButton(code + "Running").isVisible2(), 10000);
		await(code + " loaded", () -> screen.isLoaded() && !loading(), 15000);
		return screen;
	}

	/** true while a screen's pages are being built */
	static boolean loading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PanelLoader && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns the screen to the page with taps beside the title on the page strip.
	 */
	void page(BaseTab screen, MenuPanel page) throws Exception {
		TabStrip strip = screen.pageList;
		for (int i = 0; i < 12 && screen.currentPage() != page; i++) {
			int x = i < 6 ? strip.getX() + strip.getWidth() - 5 : strip.getX() + 5;
			step("tap " + x + " " + (strip.getY() + strip.getHeight() / 2));
		}
		await("page " + page.getSubtitle(), () -> screen.currentPage() == page && page.isVisible2() && !screen.content.transitioning
				&& screen.content.tabs.stream().allMatch(tab -> tab == page || !((MenuPanel) tab).isVisible2()), 5000);
	}
}
