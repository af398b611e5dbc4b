/*
 * Adds nextPage for program-tab tests, a right-to-left drag that turns the tab strip.
 */
package de.a.remote;

/**
 * Base of the tests of a PC program's tab: turning the tab's pages (the way to the tab, from the
 * program's start through the main menu's tile, is JobTest's open).
 */
public abstract class ProgramJobTest extends JobTest {

	/** drags across the middle of the screen to the next page of the tab strip */
	protected void nextPage() throws Exception {
		int w = activity.getContentView().getWidth(), h = activity.getContentView().getHeight();
		// The drag runs from 7/8 to 1/8 of the width at 2/3 of the height, e.g. 420 to 60 at y 533
		// on a 480x800 view; the wait lets the page settle.
		step("drag " + w * 7 / 8 + " " + h * 2 / 3 + " " + w / 8 + " " + h * 2 / 3);
		step("wait 500");
	}
}
