/*
 * Checks the update offer from start to Install: the server reports a newer version than the one
 * stored as last run, the program shows a dialog titled with the download URL, and its Install
 * button starts a view intent for that URL.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.Dialog;
import de.a.a.screens.MainScreen;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.PcServer;
import standin.Phone;

/** jsettings: the update check at start offers a newer version, and Install opens its URL. */
public class UpdateJobTest extends JobTest {

	@Before
	@Override
	public void startServer() throws Exception {
		server = new PcServer(PASSWORD, "TESTPC", "00:11:22:33:44:55", Files.createTempDirectory("pc").toFile(), "1.8.0", 0, 0, 0);
		// -1 leaves the scan socket unbound, so this server never takes the fixed scan port.
		server.scanPort = -1;
		server.start();
		System.setProperty("remote.update.url", server.updateUrl());
	}

	@Test
	public void newerVersionIsOfferedAndInstallOpensItsUrl() throws Exception {
		// the program ran this version before: it checks for updates at start
		RuntimeEnvironment.getApplication().getSharedPreferences("de.bravemex.android.MIDletManager", 0).edit()
				.putString("version", "1.7.12").commit();
		start();
		String url = "http://127.0.0.1:" + server.httpPort() + "/download/1.8.0";
		Dialog[] offer = new Dialog[1];
		// The one-element array carries the dialog out of the lambda, which may capture only
		// effectively final locals.
		await("the update dialog", () -> (offer[0] = topDialog()) != null && offer[0].getTitle().equals("INSTALL=" + url), 10000);
		tap(offer[0].findButton("INSTALL=" + url + ".Dialog.Install"));
		Phone.idle(300);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	/**
	 * Hit-tests the centre of the dialog layer and gives null when what lies there is not a
	 * Dialog.
	 */
	static Dialog topDialog() {
		BaseComponent top = MainScreen.dialogs.findChildAt(MainScreen.dialogs.getX() + MainScreen.dialogs.getWidth() / 2,
				MainScreen.dialogs.getY() + MainScreen.dialogs.getHeight() / 2);
		return top instanceof Dialog ? (Dialog) top : null;
	}
}
