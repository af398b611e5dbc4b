/*
 * Launches the program as the launcher does, backs out of the first-run screens, and checks that
 * the main menu is current and actually drawn.
 */
package de.bravemex.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.dialog.Display;

import de.a.remote.RemoteMidlet;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BluetoothPc;
import standin.Phone;

/**
 * The program starts as the launcher starts it, and its main menu is shown and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsOnTheMainMenu() throws Exception {
		MIDletManager activity = Phone.start();
		// Waits up to a minute; the main screen is current as soon as start-up ends.
		assertTrue("start-up did not finish", Phone.awaitStartup(60000));
		assertSame(RemoteMidlet.mainScreen, Display.getCurrent());

		// No PC is stored yet, so the program opens its settings under the welcome dialog: Back
		// closes the dialog, Back again leaves the settings for the main menu.
		Phone.step(activity, "key BACK", null);
		Phone.step(activity, "key BACK", null);
		assertSame(RemoteMidlet.mainScreen, Display.getCurrent());
		assertSame(RemoteMidlet.mainScreen.mainMenu, RemoteMidlet.mainScreen.getCurrentScreen());

		Bitmap screen = Phone.screen(activity);
		Set<Integer> colours = new HashSet<Integer>();
		// Every fourth pixel in both directions is sampled, so a 480 by 800 screen gives 120 by
		// 200 samples. More than two distinct colours rules out a blank or single-fill screen.
		for (int y = 0; y < screen.getHeight(); y += 4) {
			for (int x = 0; x < screen.getWidth(); x += 4) {
				colours.add(screen.getPixel(x, y));
			}
		}
		assertTrue("the main menu is not drawn", colours.size() > 2);
	}

	/**
	 * Not a test: the entry through which the phone stand-in (standin.Phone) plays its script
	 * inside Robolectric. Surefire skips nested classes.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = BluetoothPc.Sockets.class)
	public static class OnPhone {

		/**
		 * The Sockets shadow named in this class's config records the RFCOMM sockets the program
		 * connects, so BluetoothPc can serve them.
		 */
		@Test
		public void play() throws Exception {
			Phone.play();
		}
	}
}
