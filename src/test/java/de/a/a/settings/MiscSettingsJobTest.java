/*
 * Connects, then opens the desktop once so its tabs are built under the old settings. On settings
 * page 3 it picks the third keyboard layout and ticks exit, stay connected and disable swipe,
 * which are reachable only while the advanced options box shows them. After Back leaves the
 * settings, it checks each effect in turn: one more main-menu entry, a drag on the desktop tab
 * that stays on that page, AZERTY keys built from QwertyPanel on the mouse tab, and the connection
 * kept in the background. The Desktop object captured before the change is reused throughout, so
 * the checks cover tabs built before the settings changed.
 */
package de.a.a.settings;

import static org.junit.Assert.assertTrue;

import de.a.a.c.desktop.Desktop;
import de.a.a.c.desktop.DesktopTab;
import de.a.a.c.desktop.MouseTab;
import de.a.a.c.keyboard.KeyboardScreen;
import de.a.a.c.keyboard.QwertyPanel;
import de.a.a.c.settings.MiscSettingsPage;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;

import org.junit.Test;

import standin.Phone;

/** jsettings: the misc page's settings take effect when the settings are left. */
public class MiscSettingsJobTest extends JobTest {

	@Test
	public void miscSettingsTakeEffectOnLeaving() throws Exception {
		connect();
		step("key BACK"); // the Welcome dialog over the first-run settings
		step("key BACK"); // to the main menu
		Desktop desktop = openDesktop(); // its tabs are built before the setting changes
		step("key BACK");
		step("key MENU");
		tap(((ContainerPanel) field(RemoteMidlet.mainScreen, "softKeys")).findButton("Settings"));
		Phone.idle(500);
		MiscSettingsPage page = InterfaceSettingsJobTest.settingsPage(3).getMiscSettings();
		InterfaceSettingsJobTest.tapOnPage((BaseComponent) page.getKeyboardLayoutList().getItems().elementAt(2)); // AZERTY
		InterfaceSettingsJobTest.tapOnPage(page.getAdvancedOptionsBox()); // shows the boxes below
		InterfaceSettingsJobTest.tapOnPage(page.getExitBox());
		InterfaceSettingsJobTest.tapOnPage(page.getStayConnectedBox());
		InterfaceSettingsJobTest.tapOnPage(page.getDisableSwipeBox());
		InterfaceSettingsJobTest.tapOnPage(page.getAdvancedOptionsBox()); // hides them again; they keep their ticks
		// Counted while still in the settings, because the exit entry is expected only after they
		// are left.
		int entries = RemoteMidlet.mainScreen.mainMenu.getMenuItems().size();
		step("key BACK");

		await("the exit entry in the main menu", () -> RemoteMidlet.mainScreen.mainMenu.getMenuItems().size() == entries + 1, 5000);
		assertTrue("main menu", RemoteMidlet.mainScreen.getCurrentScreen() == RemoteMidlet.mainScreen.mainMenu);
		openDesktop();
		MouseTab mouse = desktop.getTaskbar();
		step("tap " + (mouse.getX() + mouse.getWidth() - 5) + " " + (mouse.getY() - 10)); // beside the page title: next page
		DesktopTab tab = desktop.getSidebar();
		await("the desktop tab", () -> desktop.currentPage() == tab, 3000);
		int y = tab.imageView.getY() + tab.imageView.getHeight() / 2;
		// A right-to-left drag across the tab's image at its vertical middle, from 10 pixels
		// inside the right edge to 10 inside the left edge.
		step("drag " + (tab.imageView.getX() + tab.imageView.getWidth() - 10) + " " + y + " " + (tab.imageView.getX() + 10) + " " + y);
		// Waiting for SY.DesktopMove shows that the drag was handled as a desktop move before the
		// test checks which page is current.
		sent("SY.DesktopMove");
		assertTrue("no swipe to another page", desktop.currentPage() == tab);
		step("tap " + (tab.getX() + 5) + " " + (tab.getY() - 10)); // the page before
		await("the mouse tab", () -> desktop.currentPage() == mouse, 3000);
		tap(mouse.findButton("showKeyboard"));
		KeyboardScreen keyboard = mouse.getKeyboardPanel();
		// Probes 10 pixels in from the keyboard's left edge at half its height; the child found
		// there must be a QwertyPanel.
		await("the AZERTY keys", () -> keyboard.findChildAt(keyboard.getX() + 10, keyboard.getY() + keyboard.getHeight() / 2) instanceof QwertyPanel, 3000);
		step("key BACK");
		step("key BACK"); // to the background
		// 1500 ms is longer than the 500 ms after which going to the background releases the
		// connection when stay connected is not set.
		Phone.idle(1500);
		assertTrue("still connected in the background", ConnectionManager.isConnected());
	}

	/**
	 * Taps the DTRunning tile and waits until MainScreen.touchPanel exists and reports itself
	 * loaded, then lets the program run another 500 ms. The same static Desktop is returned on
	 * every call.
	 */
	private Desktop openDesktop() throws Exception {
		tap(RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning"));
		await("the desktop screen", () -> MainScreen.touchPanel != null && MainScreen.touchPanel.isLoaded(), 5000);
		Phone.idle(500);
		return MainScreen.touchPanel;
	}
}
