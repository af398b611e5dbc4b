package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.ConnectingScreen;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.TextButton;
import de.valleria.ConnectionManager;

import java.util.Vector;

/**
 * Status task for the connecting menu. It is always active and has no level, so both level getters
 * return -1.
 */
public class MenuModule extends StatusTask {
	public static Logger log = LoggerFactory.getLogger(MenuModule.class);
	
	ConnectingScreen menu = null;
	
	public MenuModule(RemoteMidlet client, ConnectingScreen menu) {
		super(client, "MENU", "Menu");
		this.client = client;
		this.menu = menu;
		menu.setListener(this);
	}
	
	public final void setItems(int type, String[] keys, String[] elements) {
		menu.setStatus(type, keys, elements);
	}
	
	/* inherited methods. */

	@Override
	public final boolean isActive() {
		return true;
	}
	
	@Override
	public final void handle(HelpSettingsPage p) {
	}

	@Override
	public final int getLevel() {
		return -1;
	}

	@Override
	public final int getMaxLevel() {
		return -1;
	}
	
	public final void setRunning(String link, boolean running) {
		// Buttons are named by the link plus "Running" or "Closed", and only one of the pair is
		// shown. While disconnected a button can only be reset to "Closed"; nothing changes if
		// either button is missing.
		if (ConnectionManager.isConnected() || !running) {
			TextButton run = menu.findButton(link + "Running");
			TextButton close = menu.findButton(link + "Closed");
			if (run != null && close != null) {
				if (running == true) {
					run.setVisible(true);
					close.setVisible(false);
					run.requestRepaint();
				} else {
					run.setVisible(false);
					close.setVisible(true);
					close.requestRepaint();
				}
			}
		}
	}

	public final void setMenuItems(Vector items) {
		menu.setApps(items);
	}
}
