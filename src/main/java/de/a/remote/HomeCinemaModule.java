/*
 * Mirrors the now-playing text, status and volume of a remote home cinema device into a
 * HomeCinemaPage. The inherited setTitle stores the artist while setTitle2 stores the title. Each
 * setter refreshes one part through updateGui, which does nothing until the page is loaded; handle
 * replays all three parts.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.HomeCinemaPage;

public class HomeCinemaModule extends StatusTask {

	private static Logger log = LoggerFactory.getLogger(HomeCinemaModule.class);
	
	HomeCinemaPage player = null;
	
	/* the values known from the remote side. */
	private String title;
	private String artist;
	private String album;
	private String status;
	private int volume;
	
	public HomeCinemaModule(RemoteMidlet client, HomeCinemaPage player) {
		super(client, "HC", "Home Cinema", player);
		this.player = player;
		player.setView(this);
	}

	/**
	 * Set the title.
	 */
	public final void setTitle2(String title) {
		this.title = title;
		updateGui(1);
	}

	/**
	 * Set the artist.
	 */
	@Override
	public final void setTitle(String artist) {
		// Overrides the inherited title setter but stores the value as the artist.
		this.artist = artist;
		updateGui(1);
	}

	/**
	 * Set the album.
	 */
	public final void setAlbum(String album) {
		this.album = album;
		updateGui(1);
	}

	/**
	 * Set the status.
	 */
	public final void setStatus(String status) {
		this.status = status;
		updateGui(2);
	}

	/**
	 * Set the volume.
	 */
	public final void setVolume(String vol) {
		try {
			volume = Integer.parseInt(vol);
		} catch (NumberFormatException e) {
			volume = -1;
		}
		updateGui(3);
	}

	@Override
	public final int getMaxLevel() {
		return 100;
	}
	
	@Override
	public final int getLevel() {
		return volume;
	}
	
	/* Pushes one part of the state to the screens: 1 title, 2 status, 3 volume. */
	private void updateGui(int what) {
		if (!player.isLoaded()) {
			return;
		}
		try {
			switch (what) {
			case 1:
				// The text is pushed only once an artist is known, so setting just the title or
				// album shows nothing until the artist arrives; the number page gets only title
				// and artist.
				if (artist != null) {
					if (player.getChannelPage() != null) {
						player.getChannelPage().getDisplay().setThreeLines(title, artist, album);
						player.getChannelPage().getDisplay().requestRepaint();
					}
					if (player.getPad() != null) {
						player.getPad().getMessageLabel().setThreeLines(title, artist, album);
						player.getPad().getMessageLabel().requestRepaint();
					}
					if (player.getNumberPage() != null) {
						player.getNumberPage().getProgressBar().setTwoLines(title, artist);
						player.getNumberPage().getProgressBar().requestRepaint();
					}
				}
				break;
			case 2:
				if (status != null) {
					if (player.getNumberPage() != null) {
						player.getNumberPage().getVolumeBar().setTitle(status);
						player.getNumberPage().getVolumeBar().requestRepaint();
					}
				}
				break;
			case 3:
				// Volume changes only trigger repaints; the value itself is kept here and exposed
				// through getLevel.
				if (player.getPad() != null) {
					player.getPad().getBottomBar().requestRepaint();
				}
				if (player.getChannelPage() != null) {
					player.getChannelPage().getChannelPad().requestRepaint();
				}
				if (player.getNumberPage() != null) {
					player.getNumberPage().getTimeLabel().requestRepaint();
				}
				break;
			}
		} catch (Exception e) {
			log.error("updateGui(" + what + "): error", e);
		}
	}

	@Override
	public final void handle(HelpSettingsPage p) {
		p.requestRepaint();
		updateGui(1);
		updateGui(2);
		updateGui(3);
	}

	@Override
	public final void onConnectionChanged(boolean connected) {
		super.onConnectionChanged(connected);
		if (!connected ) {
			// While the artist is still null this call pushes nothing. Setting the artist to empty
			// then lets the placeholder title reach the screens, and the album call pushes once
			// more with an empty album.
			this.setTitle2("<not connected>");
			this.setTitle("");
			this.setAlbum("");
		}
	}
}
