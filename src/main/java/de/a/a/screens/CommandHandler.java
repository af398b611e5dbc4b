/*
 * Dispatches dialog commands by their exact label text: Exit sends the SY.ThisClose action to the
 * app, Maximise maximises the shared main screen, and Back starts a connection if one is needed.
 */
package de.a.a.screens;

import app.dialog.Command;
import app.dialog.CommandListener;
import app.dialog.Displayable;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;

public class CommandHandler implements CommandListener {

	private static Logger log = LoggerFactory.getLogger(CommandHandler.class); 
	RemoteMidlet app;

	public CommandHandler(RemoteMidlet app) {
		this.app = app;
	}

	@Override
	public final void onCommand(Command cmd, Displayable displayable) {
		log.debug("commandAction(" + cmd.getLabel() + ", " + displayable.getTitle() + ")");
		// Any other label is only logged.
		if (cmd.getLabel().equals("Exit")) {
			app.handleAction("SY.ThisClose");
		} else if (cmd.getLabel().equals("Maximise")) {
			RemoteMidlet.mainScreen.setMaximised(true);
		} else if (cmd.getLabel().equals("Back")) {
			app.startConnectionIfNeeded();
		}
	}
};
