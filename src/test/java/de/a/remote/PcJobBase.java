/*
 * storePc writes a PC into the program's preferences and must run before start(); startConnected
 * combines it with start() and the wait for the link. The dialog, press, enter and tap helpers
 * drive the UI through widget names and screen coordinates, and all of them see the dialogs
 * through the same MainScreen.dialogs list.
 */
package de.a.remote;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.Dialog;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.MainScreen;
import de.a.a.screens.TextButton;
import de.a.a.screens.TextInput;
import de.bravemex.android.MIDletManager;
import de.valleria.ConnectionManager;

import java.util.Vector;

import org.robolectric.RuntimeEnvironment;

import standin.Phone;

/**
 * What the connection and PC-list job tests share: the stored PC of an earlier run, the open
 * dialogs, and buttons pressed by their names.
 */
abstract class PcJobBase extends JobTest {

	/**
	 * Stores the stand-in PC with one encrypted LAN connection and the given password, and selects
	 * it, in the program's preferences as an earlier run left them; call before start().
	 */
	void storePc(String password) {
		String address = server.connectionAddress(), connection = "LAN " + address;
		String pkg = RuntimeEnvironment.getApplication().getPackageName(), cls = MIDletManager.class.getName();
		// The preferences file is named after the MIDletManager class, without the app's package
		// prefix when the class lies inside it: package p and class p.x.M give x.M.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				cls.startsWith(pkg + ".") ? cls.substring(pkg.length() + 1) : cls, Context.MODE_PRIVATE);
		// Fields are joined with ';', so the password must not contain one. In the PC entry field
		// 2 is the password; in the connection entry field 1 is the type and field 3 is the true
		// flag. commit() writes before returning.
		prefs.edit().putString("pcEntry:TESTPC", "TESTPC;TESTPC;" + password + ";" + connection + ";;")
				.putString("connectionEntry:TESTPC:" + connection, connection + ";LAN;" + address + ";true;" + address + ";;")
				.putString("currentPcName", "TESTPC").commit();
	}

	/**
	 * Stops the stand-in PC and starts it again on its ports (set scanPort, wolPort between), once
	 * the closed sockets let go of them.
	 */
	void restartServer(int scanPort) throws Exception {
		// Makes up to 21 attempts, each stopping the server and waiting 200 ms before starting it
		// again. Only a BindException is retried, and after the last failure it is rethrown; any
		// other start failure propagates at once.
		for (int tries = 0;; tries++) {
			server.stop();
			Thread.sleep(200);
			server.scanPort = scanPort;
			try {
				server.start();
				return;
			} catch (java.net.BindException e) {
				if (tries == 20) {
					throw e;
				}
			}
		}
	}

	/**
	 * Starts the program with the stand-in PC stored by an earlier run, and waits until it is
	 * connected; the main menu shows.
	 */
	void startConnected() throws Exception {
		storePc(PASSWORD);
		start();
		await("connected", () -> ConnectionManager.isConnected(), 20000);
		sent("SV.PC");
	}

	/** the open dialog with this title, or null */
	static Dialog dialog(String title) {
		// Walks a toArray copy of the open dialogs, and the first one whose title equals the given
		// title wins.
		for (Object box : ((Vector<?>) field(MainScreen.dialogs, "dialogs")).toArray()) {
			if (title.equals(((Dialog) box).getTitle())) {
				return (Dialog) box;
			}
		}
		return null;
	}

	/** waits for the dialog with this title to open and returns it */
	Dialog awaitDialog(String title) throws Exception {
		// A one-element array carries the match out of the lambda, which can only capture
		// effectively final locals.
		Dialog[] found = new Dialog[1];
		await("dialog " + title, () -> (found[0] = dialog(title)) != null, 10000);
		return found[0];
	}

	/** waits for the dialog with this title, taps its OK and waits until it is closed */
	void ok(String title) throws Exception {
		press(awaitDialog(title), title + ".Dialog.Ok");
		await(title + " closed", () -> dialog(title) == null, 5000);
	}

	/** taps the text field, types the value into the input box that opens, and confirms it */
	void enter(TextInput input, String value) throws Exception {
		tap(input);
		// The editor is polled until it is non-null, because the tap is what opens the input box.
		await("input box", () -> field(RemoteMidlet.textBox, "editor") != null, 5000);
		((EditText) field(RemoteMidlet.textBox, "editor")).setText(value);
		((AlertDialog) field(RemoteMidlet.textBox, "dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle(300);
	}

	/**
	 * Taps the middle of a widget where it shows now: inside a scroll pane it is drawn shifted by
	 * the pane's offset, and a widget below the pane is first dragged into view.
	 */
	@Override
	protected void tap(BaseComponent widget) throws Exception {
		FlingContainer pane = null;
		// Climbs the owner chain to the nearest FlingContainer; without one, the widget's own
		// coordinates are tapped unchanged.
		for (ContainerPanel owner = widget.getOwner(); owner != null && pane == null; owner = owner.getOwner()) {
			pane = owner instanceof FlingContainer ? (FlingContainer) owner : null;
		}
		int x = widget.getX() + widget.getWidth() / 2, y = widget.getY() + widget.getHeight() / 2;
		if (pane != null) {
			// below is how far the widget's bottom lies under the pane's visible bottom. A widget
			// at y 500, 40 high, in a pane at y 100, 400 high, with offset 0 gives 540 - 0 - 500 =
			// 40.
			int below = y + widget.getHeight() / 2 - (Integer) field(pane, "scrollOffset") - (pane.getY() + pane.getHeight());
			if (below > 0) {
				// The drag starts 5 px above the pane's bottom and moves up by below plus 10 (495
				// to 445 in that example), so the whole widget comes into view.
				int from = pane.getY() + pane.getHeight() - 5;
				step("drag " + x + " " + from + " " + x + " " + (from - below - 10));
			}
			// The offset is read again after the drag changed it, so the tap lands where the
			// widget is drawn now.
			y -= (Integer) field(pane, "scrollOffset");
		}
		step("tap " + x + " " + y);
	}

	/** taps the button of the panel that has this name */
	void press(ContainerPanel panel, String name) throws Exception {
		TextButton button = panel.findButton(name);
		assertNotNull("no button " + name, button);
		// tap aims at the widget's middle, so a hidden button, or one not yet laid out with zero
		// width, would be missed.
		await(name + " laid out", () -> button.getWidth() > 0 && button.isVisible(), 5000);
		tap(button);
	}
}
