/*
 * Checks that every keyboard layout offered in the settings sends its keys. For each layout, from
 * the last entry to the first, it selects the layout, leaves the settings and opens the mouse page
 * with the keyboard shown. It then taps one key, or types text for the System layout. With the
 * first layout left active, it goes through the numbers page, smileys, symbols and the
 * function-key rows, including a held CTRL.
 */
package de.a.a.c.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import de.a.a.c.desktop.MouseTab;
import de.a.a.c.settings.SettingsScreen;
import de.a.a.screens.MainScreen;
import de.a.a.screens.SelectableList;
import de.a.remote.JobTest;
import de.a.remote.RemoteMidlet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import standin.Phone;

public class KeyboardJobTest extends JobTest {

	@Test
	public void keysReachThePc() throws Exception {
		connect();
		step("key BACK"); // the first-run dialog over the settings
		SettingsScreen settings = (SettingsScreen) RemoteMidlet.mainScreen.getCurrentScreen();
		// Set on each pass and kept from the last pass, which handles index 0, so the steps after
		// the loop work with that layout's page.
		MouseTab mouse = null;
		for (int i = layouts(settings).getItemCount() - 1; i >= 0; i--) { // the last is "System"
			RemoteMidlet.mainScreen.showScreen(0, SettingsScreen.class, true); // as the menu's Settings entry
			layouts(settings).selectItem(i);
			// The title is read after the selection and serves as the message of this pass's
			// assertions.
			String layout = layouts(settings).getSelectedItem().getTitle();
			step("key BACK"); // leaving the settings stores the layout and shows the main menu
			tap(RemoteMidlet.mainScreen.mainMenu.findButton("DTRunning"));
			await("the mouse page", () -> MainScreen.touchPanel.getTaskbar() != null && MainScreen.touchPanel.getTaskbar().isVisible(), 5000);
			mouse = MainScreen.touchPanel.getTaskbar();
			// The show button is tapped only while the panel is hidden.
			if (!mouse.getKeyboardPanel().isVisible()) {
				tap(mouse.findButton("showKeyboard"));
			}
			if (layout.equals("System")) { // the Android keyboard: its text goes out character by character
				step("text ok");
				// Typed text must leave the app's own keyboard panel hidden.
				assertFalse(mouse.getKeyboardPanel().isVisible());
				sent("SY.key=k");
				// All key commands are gathered so the last two can be checked in order: "ok" must
				// go out as o, then k.
				List<String> keys = server.received().stream().filter(c -> c.startsWith("SY.key=")).collect(Collectors.toList());
				assertEquals("[SY.key=o, SY.key=k]", keys.subList(keys.size() - 2, keys.size()).toString());
			} else {
				// The top-left key of the active layout is tapped, and its text is what must
				// arrive.
				Key key = mouse.getKeyboardPanel().activeLayout.keys[0][0];
				assertTrue(layout, key.isVisible() && mouse.getKeyboardPanel().activeLayout.isVisible());
				tap(key);
				assertEquals(layout, "SY.key=" + key.text, sent("SY.key="));
			}
		}

		KeyboardScreen keyboard = mouse.getKeyboardPanel(); // QWERTY
		// The cast holds for the layout the loop left active.
		tap(((ModifierKeyboard) keyboard.activeLayout).numKey); // the numbers page
		tap(keyboard.statusBar.keyRows[0][0]);
		assertEquals("SY.key=7", sent("SY.key="));
		tap(keyboard.statusBar.keyRows[0][4]); // its smileys key
		KeyButton smiley = keyboard.getSmileysPanel().smileyLayout.keys[0];
		tap(smiley);
		assertEquals("SY.key=" + smiley.label, sent("SY.key="));
		MainScreen.dialogs.openDialog(keyboard.getSymbolsPanel()); // its key's name is blanked: opened as onRepeat does
		KeyButton symbol = keyboard.getSymbolsPanel().symbolLayout.keys[0];
		tap(symbol);
		assertEquals("SY.key=" + symbol.label, sent("SY.key="));
		tap(keyboard.statusBar.keyRows[0][5]); // a key whose name is blanked: it shows the function keys
		FunctionKeyPanel functions = keyboard.functionKeys;
		// One twelfth of the width is the centre of the first of six equal keys; on a panel 600 px
		// wide that is 50 px in. The same point is tapped on each row.
		String first = (functions.getX() + functions.getWidth() / 12) + " " + (functions.getY() + functions.getHeight() / 2);
		step("tap " + first);
		assertEquals("SY.key=ESC", sent("SY.key="));
		hold(functions.getCtrlKey());
		// Held for a second, CTRL must be sent as a key going down instead of a key press.
		assertEquals("SY.keyDown=CTRL", sent("SY.keyDown="));
		tap(keyboard.statusBar.keyRows[0][5]); // the next row: F1 to F6
		step("tap " + first);
		assertEquals("SY.key=F1", sent("SY.key="));
		tap(keyboard.statusBar.keyRows[0][5]); // F7 to F12
		tap(keyboard.statusBar.keyRows[0][5]); // and away
		// Closing the function keys must send a keyUp for WIN.
		sent("SY.keyUp=WIN");
		assertFalse(functions.isVisible());
	}

	private SelectableList layouts(SettingsScreen settings) {
		return settings.getMiscSettings().getKeyboardLayoutList();
	}

	/** presses the key for a second */
	private void hold(Key key) throws Exception {
		int x = key.getX() + key.getWidth() / 2, y = key.getY() + key.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		// Down and up share the same down time with 1000 ms between them, and 300 ms pass after
		// the lift before returning.
		activity.getContentView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Phone.idle(1000);
		activity.getContentView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Phone.idle(300);
	}
}
