/*
 * Starts with a stored PC that lacks its password and answers the Password panel twice, first with
 * a wrong password and then with the right one. It then checks the server's record of both tries
 * and the password stored with the PC.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.a.a.screens.Dialog;
import de.a.a.screens.TextInput;
import de.valleria.ConnectionManager;

import org.junit.Test;

/**
 * A PC without a password, and then a wrong one, open the password panel; the password
 * entered there is stored with the PC and the program connects with it.
 */
public class PasswordJobTest extends PcJobBase {

	@Test
	public void asksForThePasswordAndStoresIt() throws Exception {
		storePc("");
		start();
		Dialog box = awaitDialog("Password");
		TextInput input = field(field(RemoteMidlet.mainScreen.sessionScreen, "passwordEditor"), "passwordField");
		enter(input, "wrong12");
		press(box, "Password.Dialog.Save");
		await("the wrong password tried", () -> server.received().contains("PASSWORD:*** (wrong)"), 20000);

		// box is reassigned below, so the first panel is kept in an effectively final local the
		// lambda can capture; the wait then needs a Password dialog that is not this same object.
		Dialog first = box;
		await("the password panel reopened", () -> dialog("Password") != null && dialog("Password") != first, 10000);
		box = dialog("Password"); // the PC answered SV.PW
		// The same input field is typed into again, since it belongs to the session screen's
		// password editor and not to the dialog that was replaced.
		enter(input, PASSWORD);
		press(box, "Password.Dialog.Save");
		await("connected", () -> ConnectionManager.isConnected(), 20000);
		assertTrue(server.received().contains("PASSWORD:*** (ok)"));
		// stored: a fresh settings controller reads it back
		assertEquals(PASSWORD, new de.a.a.settings.SettingsScreen(RemoteMidlet.instance).findPcEntry("TESTPC").getField(2));
	}
}
