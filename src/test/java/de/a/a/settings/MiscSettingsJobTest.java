package de.a.a.settings;

import static org.junit.Assert.assertTrue;

import de.a.a.c.desktop.MouseTab;
import de.a.a.c.keyboard.KeyboardScreen;
import de.a.a.c.keyboard.QwertyPanel;
import de.a.a.c.settings.MiscSettingsPage;
import de.a.a.screens.BaseComponent;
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
		MiscSettingsPage page = InterfaceSettingsJobTest.settingsPage(3).getMiscSettings();
		InterfaceSettingsJobTest.tapOnPage((BaseComponent) page.getKeyboardLayoutList().getItems().elementAt(2)); // AZERTY
		InterfaceSettingsJobTest.tapOnPage(page.getAdvancedOptionsBox()); // shows the boxes below
		InterfaceSettingsJobTest.tapOnPage(page.getExitBox());
		InterfaceSettingsJobTest.tapOnPage(page.getStayConnectedBox());
		InterfaceSettingsJobTest.tapOnPage(page.getDisableSwipeBox());
		int entries = RemoteMidlet.mainScreen.mainMenu.getMenuItems().size();
		step("key BACK");

		await("the exit entry in the main menu", () -> RemoteMidlet.mainScreen.mainMenu.getMenuItems().size() == entries + 1, 5000);
		assertTrue("main menu", RemoteMidlet.mainScreen.getCurrentScreen() == RemoteMidlet.mainScreen.mainMenu);
		tap(RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning"));
		await("the desktop screen", () -> MainScreen.touchPanel.isLoaded(), 5000);
		Phone.idle(500);
		MouseTab mouse = MainScreen.touchPanel.getTaskbar();
		int y = mouse.getY() + mouse.getHeight() / 2;
		step("drag " + (mouse.getX() + mouse.getWidth() - 10) + " " + y + " " + (mouse.getX() + 10) + " " + y);
		Phone.idle(500);
		assertTrue("no swipe to the next page", MainScreen.touchPanel.currentPage() == mouse);
		tap(mouse.findButton("showKeyboard"));
		KeyboardScreen keyboard = mouse.getKeyboardPanel();
		await("the AZERTY keys", () -> keyboard.findChildAt(keyboard.getX() + 10, keyboard.getY() + keyboard.getHeight() / 2) instanceof QwertyPanel, 3000);
		step("key BACK");
		step("key BACK"); // to the background
		Phone.idle(1500);
		assertTrue("still connected in the background", ConnectionManager.isConnected());
	}
}
