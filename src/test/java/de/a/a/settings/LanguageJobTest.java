/*
 * Starts the program, taps the entry reading "Deutsch" in the language list of settings page 2,
 * and leaves the settings with Back. It then checks the result three ways: by measuring the light
 * text drawn on the main menu's Resume button, by the language page's title, and by the value
 * stored under "language". textWidth reads back the rendered screen, so it depends on the native
 * graphics mode that JobTest sets.
 */
package de.a.a.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import de.a.a.c.settings.SettingsScreen;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.MainScreen;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.PreferenceStore;

import java.util.Vector;

import org.junit.Test;

import standin.Phone;

/** jsettings: choosing German retranslates the visible texts at once, and the choice is stored. */
public class LanguageJobTest extends JobTest {

	@Test
	public void germanRetranslatesAndIsStored() throws Exception {
		start();
		step("key BACK"); // the Welcome dialog over the first-run settings
		SettingsScreen settings = InterfaceSettingsJobTest.settingsPage(2);
		Vector languages = settings.getLanguageSettings().getLanguageList().getItems();
		// Every entry whose text is "Deutsch" gets tapped; if none matches, nothing is tapped and
		// the later checks fail.
		for (int i = 0; i < languages.size(); i++) {
			if (((ItemPanel) languages.elementAt(i)).getText().equals("Deutsch")) {
				InterfaceSettingsJobTest.tapOnPage((ItemPanel) languages.elementAt(i));
			}
		}
		step("key BACK");

		BaseComponent connect = RemoteMidlet.mainScreen.mainMenu.findButton("Connecting.Resume");
		int width = MainScreen.fontSubtitle.stringWidth("Verbinden"); // "Connect" is 20 pixels narrower
		// The width is polled because the redraw can come later. A tolerance of 6 stays well
		// inside the 20 pixel gap between the two words, so the check still tells them apart.
		await("\"Connect\" drawn as \"Verbinden\"", () -> Math.abs(textWidth(connect) - width) <= 6, 5000);
		assertTrue("main menu", RemoteMidlet.mainScreen.getCurrentScreen() == RemoteMidlet.mainScreen.mainMenu);
		assertEquals("Sprache", settings.getLanguageSettings().getTitle());
		assertEquals("stored for the next start", "de", new PreferenceStore().getStringOr("language", null));
	}

	/** the width of the light text drawn on the (dark) widget */
	static int textWidth(BaseComponent widget) {
		Bitmap screen = Phone.screen(de.bravemex.android.MIDletManager.instance);
		// Scans a band 11 pixels high, 5 above and 5 below the widget's vertical middle, across
		// its full width; first keeps the leftmost and last the rightmost column holding a light
		// pixel.
		int y = widget.getY() + widget.getHeight() / 2, first = -1, last = -1;
		for (int x = widget.getX(); x < widget.getX() + widget.getWidth(); x++) {
			for (int dy = -5; dy <= 5; dy++) {
				// A pixel counts as light when red, green and blue each have both top bits set,
				// that is, each channel is 192 or more.
				if ((screen.getPixel(x, y + dy) & 0xc0c0c0) == 0xc0c0c0) {
					first = first < 0 ? x : first;
					last = x;
				}
			}
		}
		// With no light pixel both values stay -1 and the width is 0; light columns from 40 to 95
		// give 55.
		return last - first;
	}
}
