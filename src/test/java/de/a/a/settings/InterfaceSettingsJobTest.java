/*
 * Changes every setting on the interface page of the first-run settings and checks, after BACK,
 * that each took effect: window brightness, theme colour and drawn background, status bar,
 * orientation, wake lock and vibration length. settingsPage reaches the page by taps on the tab
 * strip. tapOnPage scrolls the page's fling container until a widget is in view, then taps it.
 */
package de.a.a.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;

import de.a.a.c.settings.InterfacePage;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.Theme;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.Colour;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import standin.Phone;

/** jsettings: the interface page's settings take effect when the settings are left. */
public class InterfaceSettingsJobTest extends JobTest {

	@Test
	public void interfaceSettingsTakeEffectOnLeaving() throws Exception {
		start();
		step("key BACK"); // the Welcome dialog over the first-run settings
		// Index 1 is one tap onward from the first page.
		de.a.a.c.settings.SettingsScreen settings = settingsPage(1);
		InterfacePage page = settings.getExtraSettings();
		tapOnPage((ItemPanel) page.getThemeList().getItems().elementAt(1)); // Light
		tapRightHalf(page.getColourSlider()); // intensity 1 -> 2
		tapOnPage(page.getStatusBarBox()); // shown
		tapOnPage(page.getLandscapeBox()); // off
		tapRightHalf(page.getVibrationSlider()); // strength 1 -> 2
		tapOnPage(page.getKeepScreenOnBox()); // on
		tapRightHalf(page.getBrightnessSlider()); // 20 -> 21
		step("key BACK");

		// Brightness 21 must reach the window as 0.21, compared within a small margin because it
		// is a float.
		await("the brightness set", () -> Math.abs(activity.getWindow().getAttributes().screenBrightness - 0.21f) < 0.001f, 5000);
		assertTrue("main menu", RemoteMidlet.mainScreen.getCurrentScreen() == RemoteMidlet.mainScreen.mainMenu);
		assertEquals("intensity 2 of the light theme", new Colour(36f, -1f, -26f).rgb, Theme.base.rgb);
		int bottom = activity.getContentView().getHeight() - 5;
		// Alpha is masked off both values before the pixel 5 px in from the left and bottom edges
		// is compared.
		await("the light theme's background drawn", () -> (Phone.screen(activity).getPixel(5, bottom) & 0xffffff) == (Theme.bevelDark.getRgb() & 0xffffff), 5000);
		assertFalse("status bar shown", activity.getContentView().isFullscreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue("screen kept on", ShadowPowerManager.getLatestWakeLock().isHeld());
		tap(RemoteMidlet.mainScreen.mainMenu.findButton("Connecting.Resume")); // vibrates 15 ms times the strength
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Strength 2 gives 2 x 15 = 30 ms.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	/** Leaves the Welcome dialog's settings open on the page with the index, by taps on the tab strip. */
	static de.a.a.c.settings.SettingsScreen settingsPage(int index) throws Exception {
		de.a.a.c.settings.SettingsScreen settings = (de.a.a.c.settings.SettingsScreen) RemoteMidlet.mainScreen
				.findScreen(de.a.a.c.settings.SettingsScreen.class);
		for (int i = 0; i < index; i++) {
			BaseComponent before = settings.currentPage();
			// Each tap lands 30 px in from the right edge, halfway between the top of the settings
			// screen and the top of the current page, and 300 ms pass before the next one.
			Phone.step((de.bravemex.android.MIDletManager) de.bravemex.android.MIDletManager.instance, "tap "
					+ (settings.getWidth() - 30) + " " + (settings.getY() + before.getY()) / 2, null);
			Phone.idle(300);
		}
		return settings;
	}

	/** Scrolls the widget's page until the widget is in view, then taps at x within it. */
	static void tapOnPage(BaseComponent widget, int x) throws Exception {
		BaseComponent source = widget, pane = widget.getOwner();
		// Walks up the owners to the FlingContainer, keeping in source the component directly
		// below it; the widget must have such an ancestor.
		while (!(pane instanceof FlingContainer)) {
			source = pane;
			pane = pane.getOwner();
		}
		for (int i = 0; i < 5; i++) {
			int y = widget.getY() + widget.getHeight() / 2 + ((FlingContainer) pane).getOwnerTab(source).index;
			int middle = pane.getY() + pane.getHeight() / 2;
			// A tap happens only when the point lies at least half the widget's height inside the
			// pane's top and bottom.
			if (y > pane.getY() + widget.getHeight() / 2 && y < pane.getY() + pane.getHeight() - widget.getHeight() / 2) {
				Phone.step(de.bravemex.android.MIDletManager.instance, "tap " + x + " " + y, null);
				return;
			}
			// Otherwise the page is dragged from the pane's middle toward the widget, by at most a
			// third of the pane height per try. With a pane 600 px high at y 100 and the point at
			// 1000, middle is 400, and 400 - 1000 = -600 is clamped to a drag of 200 px up.
			int by = Math.max(-pane.getHeight() / 3, Math.min(pane.getHeight() / 3, middle - y));
			Phone.step(de.bravemex.android.MIDletManager.instance, "drag " + (pane.getX() + 5) + " " + middle + " " + (pane.getX() + 5) + " " + (middle + by), null);
			Phone.idle(500);
		}
		// Five tries without the widget in view fail the test.
		throw new AssertionError("could not scroll to " + widget);
	}

	static void tapOnPage(BaseComponent widget) throws Exception {
		tapOnPage(widget, widget.getX() + widget.getWidth() / 2);
	}

	static void tapRightHalf(BaseComponent widget) throws Exception {
		// Three quarters across a slider, where the calls above expect one tap to raise it by one
		// step.
		tapOnPage(widget, widget.getX() + widget.getWidth() * 3 / 4);
	}
}
