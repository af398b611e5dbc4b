/*
 * Mirrors the title, volume and mute state of a remote media center into a MediaCenterScreen.
 * Setters store a value and refresh one part through updateGui, which does nothing until the
 * screen is loaded; handle replays only the title.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.MediaCenterScreen;

public class MediaCenterModule extends StatusTask {

	private static Logger log = LoggerFactory.getLogger(MediaCenterModule.class);
	
	MediaCenterScreen player = null;
	
	/* the values known from the remote side. */
	private String title = "";
	private int volume;
	private boolean muted;
	
	public MediaCenterModule(RemoteMidlet client, MediaCenterScreen player) {
		super(client, "MC", "Media Center", player);
		this.player = player;
		player.setView(this);
	}
	
	/**
	 * Set the title.
	 */
	@Override
	public final void setTitle(String title) {
		this.title = title;
		updateGui(1);
	}
	
	public final void setVolume(String volume) {
		try {
			this.volume = Integer.parseInt(volume);
		} catch (NumberFormatException error) {
			this.volume = -1;
		}
		updateGui(2);
	}
	
	public final void setMuted(String muted) {
		try {
			// Only the value 1 means muted; any other number or unparsable text clears the flag.
			if (Integer.parseInt(muted) == 1) this.muted = true;
			else this.muted = false;
		} catch (NumberFormatException hopeThisDoesntHappen) {
			this.muted = false;
		}
		updateGui(2);
	}
	
	@Override
	public final int getMaxLevel() {
		// The level scale is half the remote volume range. getLevel divides by 2, so 100 gives 50
		// and 37 gives 18, and the -1 stored for unparsable volume gives 0.
		return 50;
	}
	
	@Override
	public final int getLevel() {
		return volume / 2;
	}
	
	/* Pushes one part of the state to the screens: 1 title, 2 volume and mute state. */
	private void updateGui(int what) {
		if (!player.isLoaded()) {
			return;
		}
		try {
			switch (what) {
			case 1:
				if (title != null && player.getPadScreen() != null) {
					player.getPadScreen().getMessageLabel().setText(title);
					player.getPadScreen().getMessageLabel().requestRepaint();
				}
				break;
			case 2:
				// Volume and mute share one refresh: the mute flag is copied to the three volume
				// widgets, each only if its screen exists, and each is repainted.
				if (player.getNaviScreen() != null) {
					if (muted) {
						player.getNaviScreen().getVolumeSlider().muted = true;
					} else {
						player.getNaviScreen().getVolumeSlider().muted = false;
					}
					player.getNaviScreen().getVolumeSlider().requestRepaint();
				}
				if (player.getMenuScreen() != null) {
					if (muted) {
						player.getMenuScreen().getPlayBar().muted = true;
					} else {
						player.getMenuScreen().getPlayBar().muted = false;
					}
					player.getMenuScreen().getPlayBar().requestRepaint();
				}
				if (player.getInfoScreen() != null) {
					if (muted) {
						player.getInfoScreen().getVolumeSlider().muted = true;
					} else {
						player.getInfoScreen().getVolumeSlider().muted = false;
					}
					player.getInfoScreen().getVolumeSlider().requestRepaint();
				}
				break;
			}
		} catch (Exception error) {
			log.error("updateGui(" + what + "): error", error);
		}
	}
	
	@Override
	public final void handle(HelpSettingsPage p) {
		p.requestRepaint();
		updateGui(1);
	}

	@Override
	public final void onConnectionChanged(boolean connected) {
		super.onConnectionChanged(connected);
		if (!connected) {
			// Only the title is reset on disconnect; volume and mute keep their last values.
			this.setTitle("<not connected>");
		}
	}
}
