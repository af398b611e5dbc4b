/*
 * Page turning shared by the player tests, built on JobTest's step and await.
 */
package de.a.a.screens;

import de.a.remote.JobTest;

/**
 * What the player job tests share: a player opened as a person opens it, from the main menu
 * (JobTest's open), and its pages turned with taps on the page strip.
 */
abstract class PlayerJobBase extends JobTest {

	/**
	 * Turns the screen to the page with taps beside the title on the page strip.
	 */
	void page(BaseTab screen, MenuPanel page) throws Exception {
		TabStrip strip = screen.pageList;
		// The current page is checked before each tap. The first six taps go 5 px in from the
		// strip's right end, the next six 5 px in from its left end, so a page on either side can
		// be reached.
		for (int i = 0; i < 12 && screen.currentPage() != page; i++) {
			int x = i < 6 ? strip.getX() + strip.getWidth() - 5 : strip.getX() + 5;
			step("tap " + x + " " + (strip.getY() + strip.getHeight() / 2));
		}
		// Waits for the turn to settle: no transition running and every other page hidden.
		await("page " + page.getSubtitle(), () -> screen.currentPage() == page && page.isVisible() && !screen.content.transitioning
				&& screen.content.tabs.stream().allMatch(tab -> tab == page || !((MenuPanel) tab).isVisible()), 5000);
	}
}
