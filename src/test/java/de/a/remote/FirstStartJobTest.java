/*
 * Seeds the MIDletManager shared preferences with version 1.6.4 and lastShutdownHealthful false,
 * then starts the program in a German locale. It checks the language, then closes the three start
 * dialogs in their stacking order, each time checking that the named dialog is the one on top.
 * Pausing the activity is what stores the current version and the clean-end flag, and the test
 * waits for both afterwards.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.a.a.screens.ContentPanel;
import de.a.a.screens.MainScreen;
import de.a.a.settings.SettingsScreen;
import de.bravemex.android.MIDletManager;
import de.talrolor.text.Localizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * After an earlier run of release 1.6 that did not end cleanly, and
 * with no PC stored, the start shows the welcome page, the release notes and the "closed
 * unexpectedly" notice; going to the background stores what keeps them from showing again.
 * The phone is set to German: the program starts in German, with the German welcome page.
 */
@Config(qualifiers = "de-rDE")
public class FirstStartJobTest extends PcJobBase {

	@Test
	public void showsTheStartNoticesOnce() throws Exception {
		// commit writes synchronously, so the values are in place before start reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(MIDletManager.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("version", "1.6.4").putString("lastShutdownHealthful", "false").commit();
		start();
		assertEquals("de", Localizer.getCurrentLanguage());
		assertTrue("the welcome page has its text", ((ContentPanel) field(dialog("Welcome"), "contentView")).getOffset(0, 0) > 0);
		for (String title : new String[] { "Welcome", "NewVersion", "UnexpectedShutdown" }) {
			// The expected title must be on top, not just present somewhere in the stack.
			assertEquals(title, top());
			press(dialog(title), title + ".Dialog.Ok");
			await(title + " closed", () -> dialog(title) == null, 5000);
		}
		assertFalse("no more notices", MainScreen.dialogs.hasDialogs());
		// Even after all notices are closed the flag stays false; only the pause sets it.
		assertFalse("a clean end is still to come", SettingsScreen.isLastShutdownHealthful());
		// going to the background stores what the next start reads: this release, a clean end
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		await("stored at pause", () -> SettingsScreen.isLastShutdownHealthful(), 5000);
		assertEquals(RemoteMidlet.appVersion.toString(), SettingsScreen.getVersion());
	}

	/** the title of the dialog a person sees, the top one */
	static String top() {
		// Looks at the centre of the dialog layer, where a tap would land; null means no dialog
		// covers it.
		Object box = MainScreen.dialogs.findChildAt(MainScreen.dialogs.getX() + MainScreen.dialogs.getWidth() / 2,
				MainScreen.dialogs.getY() + MainScreen.dialogs.getHeight() / 2);
		return box == null ? null : ((de.a.a.screens.Dialog) box).getTitle();
	}
}
