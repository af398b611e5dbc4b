package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PowerPointPanel;

/**
 * PowerPoint remote plugin. It is responsible to extend the behavior of the
 * PowerPointPanel and update its buttons and components.
 */
public class PowerPointPlugin extends StatusTask {
	/**
	 * Logger.
	 */
	private static Logger LOG = LoggerFactory.getLogger(PowerPointPlugin.class);
	private boolean running;
	// Screens to listen to
	PowerPointPanel page=null;
	private String title;
	
	/**
	 * Constructor connects the plugin to the client (protocol) and PowerPointPanel (gui).
	 * 
	 * @param client remote client.
	 * @param c PowerPointPanel.
	 */
	public PowerPointPlugin(RemoteMidlet client, PowerPointPanel c) {
		super(client, "PP", "PowerPoint", c);
		title="";
		running=false;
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
		// Only code 1 (title) has a branch; any other code, including 2, does nothing.
		switch (code){

			case 1: // title
				if (title != null) {
					if (page.getPadPanel()!=null) {
						page.getPadPanel().getMessageLabel().setText(title);
						page.getPadPanel().getMessageLabel().requestRepaint();
					}
					// Both the pad and slideshow panels show the same title.
					if (page.getSlideshowPanel()!=null) {
						page.getSlideshowPanel().getToolbar().setText(title);
						page.getSlideshowPanel().getToolbar().requestRepaint();
					}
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
		// Status
		updateGui(2);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param t title of song/slideshow.
	 */
	@Override
	public final void setTitle(String t) {
		title=MessageRouter.splitTrackName(t);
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
			// Disconnecting shows a placeholder title and marks the slideshow as not running.
			setTitle("<not connected>");
			setRunning("false");
		}
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param s running.
	 */
	public final void setRunning(String s) {
		// Any case of "true" means running; every other value means stopped.
		if (s.equalsIgnoreCase("true"))
			running=true;
		else
			running=false;
		updateGui(2);
	}

	/**
	 * Implementation of interface. Used by volume control to control the
	 * current volume.
	 * 
	 * @return always -1.
	 */
	@Override
	public final int getLevel() {
		// This plugin tracks no volume and reports -1 for both level and maximum.
		return -1;
	}
	
	/**
	 * Implementation of interface. Used by volume control to control the
	 * maximum volume.
	 * 
	 * @return always -1.
	 */
	@Override
	public final int getMaxLevel() {
		return -1;
	}
}
