package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.NextPvrTab;

/**
 * NextPvr remote plugin. It is responsible to extend the behavior of the
 * NextPvrTab and update its buttons and components.
 */
public class NextPvrPlugin extends StatusTask {
	/**
	 * Logger.
	 */
	private static Logger LOG = LoggerFactory.getLogger(NextPvrPlugin.class);
	private String title;
	private int volume;

	NextPvrTab page=null;

	/**
	 * Constructor connects the plugin to the client (protocol) and NextPvrTab (gui).
	 * 
	 * @param client remote client.
	 * @param c NextPvrTab.
	 */
	public NextPvrPlugin(RemoteMidlet client, NextPvrTab c) {
		super(client, "NP", "NextPVR", c);
		page=c;
		c.setView(this);
	}

	/**
	 * Updates GUI when data has been changed to update the GUI.
	 * 
	 * @param code indicates what has to be updated.
	 */
private void updateGui(int code) { 
		// Nothing to update while the screen is not loaded
		if (!page.isLoaded())
			return;

			try {
			// Only codes 1 (title) and 3 (volume) have branches; other codes are ignored. One try
			// block covers both, so a widget error is only logged.
			switch (code){

				case 1: // title
					if (title != null) {
						if (page.getPad()!=null) {
							page.getPad().getScrollBar().setText(title);
							page.getPad().getScrollBar().requestRepaint();
						}
					}
					break;

				case 3: // volume
					if (page.getPad() != null) {
						page.getPad().getKeypad().requestRepaint();
					}
					break;
			}
		}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
	}

	/**
	 * Repaints the given page and refreshes all GUI parts.
	 * 
	 * @param pot current page.
	 */
	@Override
	public final void handle(HelpSettingsPage pot) {
		pot.requestRepaint();

		// Title
		updateGui(1);
		// Volume
		updateGui(3);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param t title of app/album.
	 */
	@Override
	public final void setTitle(String t) {
		// The title is shown as received, without MessageRouter.splitArtistTitle.
		title=t;
		updateGui(1);
	}

	/**
	 * Listener called from protocol parser.
	 *
	 * @param connected indicates if connecting or disconnecting.
	 */
	@Override
	public final void onConnectionChanged(boolean connected){
		super.onConnectionChanged(connected);
		if (!connected){
			// Disconnecting clears only the title; volume keeps its last value.
			setTitle("");
		}
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param v new volume value.
	 */
	public final void setVolume(String v) {
			try {
				// An unparsable volume becomes -1. Before the first call, getLevel returns 0.
				volume=Integer.parseInt(v);
			} catch (NumberFormatException e) {
				volume=-1;
			}
			updateGui(3);
	}

	/**
	 * Implementation of interface. Used by volume control to control the
	 * current volume.
	 * 
	 * @return current volume value.
	 */
	@Override
	public final int getLevel() {
		return volume;
	}
	
	/**
	 * Implementation of interface. Used by volume control to control the
	 * maximum volume.
	 * 
	 * @return max volume.
	 */
	@Override
	public final int getMaxLevel() {
		// Volume levels run from 0 to 100.
		return 100;
	}
}
