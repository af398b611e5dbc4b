/*
 * Mirrors the state of a remote Google Music player and pushes it into the screens of a
 * GoogleMusicMenu. Each setter stores one value received from the remote side, turning unparsable
 * numbers into -1, and then calls updateGui with the code of the screen part it affects. updateGui
 * does nothing until the menu reports it is loaded, so handle replays every part once the screens
 * exist. onConnectionChanged resets the state to a disconnected placeholder.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.GoogleMusicMenu;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PlaylistPanel2;
import de.a.a.screens.ScreenPanel;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;

import java.util.Vector;

public class GoogleMusicModule extends StatusTask {
	private static Logger log = LoggerFactory.getLogger(GoogleMusicModule.class);
	
	GoogleMusicMenu player = null;
	
	/* the values known from the remote side. */
	private String track = "";
	private String playbackState = "";
	private int playlistPosition = -1;
	private int volume = -1;
	private int duration = -1;
	private int position = -1;
	private String playlistMessage = null;
	private Vector playlist;
	
	public GoogleMusicModule(RemoteMidlet client, GoogleMusicMenu player) {
		super(client, "GM", "GoogleMusic", player);
		this.client = client;
		this.player = player;
		this.playlist = new Vector();
		player.setView(this);
	}
	
	/**
	 * Set the track.
	 */
	@Override
	public final void setTitle(String track) {
		this.track = MessageRouter.splitTrackName(track);
		this.updateGui(1);
	}
	
	/**
	 * Set the playback state.
	 */
	public final void setPlaybackState(String state) {
		this.playbackState = state;
		this.updateGui(4);
	}
	
	/**
	 * Set the playlist entry for the given index.
	 */
	public final void addPlaylistEntry(String entry) {
		// A start marker clears the list and shows a loading message. An end marker removes the
		// message, redraws the list, then reapplies the playback state so the current row gets its
		// play, pause or stop icon.
		if (entry.equals("___START_OF_PLAYLIST___")) {
			playlistMessage = Localizer.translate("loading...");
			this.playlist.removeAllElements();
			this.updateGui(5);
		} else if (entry.equals("___END_OF_PLAYLIST___")) {
			playlistMessage = null;
			this.updateGui(5);
			this.updateGui(4);
		} else {
			try {
				int idx = entry.lastIndexOf('\u001E');
				if (idx >= 0) {
					int ndx = Integer.parseInt(entry.substring(idx+1));
					// Index 0 starts a fresh listing, so the old entries are dropped even without
					// a start marker; insertElementAt accepts only indexes up to the current size,
					// so entries are expected in order.
					if (ndx == 0) this.playlist.removeAllElements();
					entry = entry.substring(0, idx);
					this.playlist.insertElementAt(entry, ndx);
				}
			} catch (NumberFormatException e) {
				log.warn("setPlaylist('" + entry + "'): ", e);
			}
		}
	}
	
	/**
	 * Set the current playlist position.
	 */
	public final void setPlaylistPosition(String pos) {
		// A null position leaves the stored value unchanged but still refreshes the playback
		// state.
		if (pos != null) try {
			this.playlistPosition = Integer.parseInt(pos);
		} catch (NumberFormatException e) {
			log.warn("setPlaylistPosition('" + pos + "'): ", e);
		}
		this.updateGui(4);
	}
	
	@Override
	public final int getMaxLevel() {
		return 100;
	}
	
	@Override
	public final int getLevel() {
		return volume;
	}
	
	/**
	 * Set the volume.
	 */
	public final void setVolume(String pos) {
		try {
			// Unparsable volume text becomes -1, which getLevel then reports.
			this.volume = Integer.parseInt(pos);
		} catch (NumberFormatException e) {
			volume = -1;
		}
		this.updateGui(3);
	}
	
	/**
	 * Set the duration of the track.
	 */
	public final void setDuration(String duration) {
		try {
			this.duration = Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			this.duration = -1;
		}
		this.updateGui(2);
	}
	
	/**
	 * Set the position in the track.
	 */
	public final void setPosition(String position) {
		try {
			this.position = Integer.parseInt(position);
		} catch (NumberFormatException e) {
			this.position = -1;
		}
		this.updateGui(2);
	}
	
	/* Pushes one part of the state to the screens: 1 track, 2 time, 3 volume, 4 playback state, 5 playlist. */
	private void updateGui(int what) {
		// Even when loaded, each panel may be absent, so every part checks its panel before
		// touching it.
		if (!player.isLoaded()) {
			return;
		}
		try {
			switch (what) {
			case 1:
				if (track != null) {
					if (player.getTrackPanel() != null) { 
						player.getTrackPanel().getVolumeBar().setText(track);
						player.getTrackPanel().getVolumeBar().requestRepaint();
					}
					if (player.getArtistPanel() != null) {
						player.getArtistPanel().getProgressBar().setText(track);
						player.getArtistPanel().getProgressBar().requestRepaint();
					}
				}
				break;
			case 2:
				if (player.getTrackPanel() != null) {
					player.getTrackPanel().getSeekBar().setTimes(position, duration);
					player.getTrackPanel().getSeekBar().requestRepaint();
					// The jog wheel shows position as a fraction of duration: position 30 with
					// duration 120 gives 0.25. An unknown duration resets it to 0, and an unknown
					// position leaves it as it was.
					if (duration <= 0) {
						player.getTrackPanel().getJogWheel().setFraction(0.0f);
					} else if (position >= 0) {
						player.getTrackPanel().getJogWheel().setFraction(((float) position) / duration);
					}
					player.getTrackPanel().getJogWheel().requestRepaint();
				}
				if (player.getArtistPanel() != null) {
					player.getArtistPanel().getVolumeBar().setTimes(position, duration);
					player.getArtistPanel().getVolumeBar().requestRepaint();
				}
				break;
			case 3:
				if (player.getArtistPanel() != null) {
					// Only a volume of exactly 0 marks the label as muted; -1 for unknown does
					// not.
					if (volume == 0) {
						player.getArtistPanel().getTimeLabel().muted = true;
					} else {
						player.getArtistPanel().getTimeLabel().muted = false;
					}
					player.getArtistPanel().getTimeLabel().requestRepaint();
				}
				if (player.getTrackPanel() != null) {
					player.getTrackPanel().getPlayButton().requestRepaint();
				}
				break;
			case 4:
				if (player.getArtistPanel() != null) {
					if (playbackState.equals("PL")) {
						// Play and pause share one slot: the pressed flag of the hidden button is
						// copied to the one being shown, so a press in progress stays visible
						// after the swap.
						player.getArtistPanel().findButton("GM.Pause").pressed = player.getArtistPanel().findButton("GM.Play").pressed;
						player.getArtistPanel().findButton("GM.Play").setVisible(false);
						player.getArtistPanel().findButton("GM.Pause").setVisible(true);
						player.getArtistPanel().findButton("GM.Pause").requestRepaint();
					} else {
						player.getArtistPanel().findButton("GM.Play").pressed = player.getArtistPanel().findButton("GM.Pause").pressed;
						player.getArtistPanel().findButton("GM.Play").setVisible(true);
						player.getArtistPanel().findButton("GM.Pause").setVisible(false);
						player.getArtistPanel().findButton("GM.Play").requestRepaint();
					}
				}
				// States PL, PA and SP mark the row at playlistPosition with the play, pause or
				// stop icon; any other state leaves the list as it is.
				if (player.getPlaylistPanel() != null && playbackState != null) {
					if (playbackState.equals("PL")) {
						player.getPlaylistPanel().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.PLAY_ICON));
					} else if (playbackState.equals("PA")) {
						player.getPlaylistPanel().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.PAUSE_ICON));
					} else if (playbackState.equals("SP")) {
						player.getPlaylistPanel().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.STOP_ICON));
					}
				}
				break;
			case 5:
				if (player.getPlaylistPanel() != null) {
					ScreenPanel p = player.getPlaylistPanel().trackList;
					// The list is rebuilt on each refresh: header, one row per entry split on the
					// unit separator, an end message only when there are rows, then the loading
					// text, or null to clear it.
					p.handleEvent(new Message(Message.TYPE_HEADER));
					for (int i = 0; i < playlist.size(); i ++) {
						String[] playlistElement = Text.split((String) playlist.elementAt(i), '\u001F');
						p.handleEvent(new Message(Message.TYPE_LIST, playlistElement));
					}
					if (playlist.size() > 0) {
						p.handleEvent(new Message(Message.TYPE_END));
					}
					p.handleEvent(new Message(Message.TYPE_MESSAGE, playlistMessage));
					p.requestRepaint();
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
		updateGui(5);
		// The playback state goes last so its icon command reaches the list after the list has
		// been rebuilt.
		updateGui(4);
	}

	@Override
	public final void onConnectionChanged(boolean connected) {
		super.onConnectionChanged(connected);
		if (!connected) {
			// Each setter both resets a value and pushes it, so the screens show the placeholder
			// title and unknown times; the playlist is emptied without a redraw.
			this.setPlaybackState("");
			this.setTitle("<not connected>");
			this.setPosition("-1");
			this.setDuration("-1");
			this.setVolume("-1");
			this.setPlaylistPosition("-1");
			this.playlist.removeAllElements();
		}
	}
}
