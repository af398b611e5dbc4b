/*
 * Works through six power actions on the System tab's power page, opening each action's
 * confirmation twice. Cancel must send nothing within 300 ms, and OK must send the command.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.a.a.screens.MainScreen;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.TextButton;

import org.junit.Test;

public class PowerJobTest extends SystemJobBase {

	@Test
	public void eachActionAsksFirst() throws Exception {
		openSystem();
		MenuPanel power = page(de.a.a.c.desktop.PowerPanel2.class);
		for (String action : new String[] { "Shutdown", "FullShutdown", "Restart", "Hibernate", "Sleep", "Lock" }) {
			// Commands are lowercased while buttons keep their case: FullShutdown uses button
			// SY.FullShutdown, sends SY.fullshutdown and has dialog buttons
			// SY.fullshutdown.Dialog.Ok and .Cancel.
			String command = "SY." + action.toLowerCase();
			TextButton button = button(power, "SY." + action);
			// cancel sends nothing
			tap(button);
			tap(dialogButton(command + ".Dialog.Cancel"));
			await("dialog closed", () -> !MainScreen.dialogs.hasDialogs(), 2000);
			assertNull(command + " sent after cancel", server.awaitReceived(command, 300));
			// OK sends the action
			tap(button);
			tap(dialogButton(command + ".Dialog.Ok"));
			assertEquals(command, sent(command));
			await("dialog closed", () -> !MainScreen.dialogs.hasDialogs(), 2000);
		}
	}
}
