/*
 * Mirrors the state of a remote iTunes player and pushes it into the screens of an ITunesSource.
 * The constructor prepares colored play, pause and stop icons sized to the list rows. Setters
 * store values from the remote side and refresh one screen part through updateGui, which does
 * nothing until the source is loaded. handle replays every part, and onConnectionChanged resets
 * the state to a disconnected placeholder.
 */
package de.a.remote;

import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.ITunesSource;
import de.a.a.screens.ListItem;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.Theme;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import de.bravemex.platform.ImageCache;

import java.util.Vector;

public class ITunesModule extends StatusTask {
	private static Logger log = LoggerFactory.getLogger(ITunesModule.class);
	
	ITunesSource player = null;
	/* the values known from the remote side. */
	private String track = "";
	private String playbackState = "";
	private int playlistPosition = -1;
	private int volume = -1;
	private boolean muted = false;
	private int duration = -1;
	private int position = -1;
	private String playlistMessage = null;
	private Vector playlist;
	private Image playIcon;
	private Image pauseIcon;
	private Image stopIcon;
	
	public ITunesModule(RemoteMidlet client, ITunesSource player) {
		super(client, "IT", "iTunes", player);
		this.player = player;
		this.playlist = new Vector();
		try {
			// Icons are 60% of a list item's height, e.g. 30 for a row height of 50; if loading
			// fails the icons stay null and the playback commands carry null icons.
			int size = ListItem.itemHeight * 6 / 10;
			playIcon = ImageCache.getImage("play", size, Theme.green.getRgb());
			pauseIcon = ImageCache.getImage("pause", size, Theme.yellow.getRgb());
			stopIcon = ImageCache.getImage("stop", size, Theme.red.getRgb());
		} catch (Exception error) {
			log.error("<init>: error 2", error);
		}
		player.setView(this);
	}
	
	/**
	 * Set the track.
	 */
	@Override
	public final void setTitle(String track) {
		this.track = MessageRouter.splitTrackName(track);
		updateGui(1);
	}
	
	/**
	 * Set the playback state.
	 */
	public final void setPlaybackState(String state) {
		this.playbackState = state;
		updateGui(4);
	}
	
	/**
	 * Set the playlist entry for the given index.
	 */
	public final void addPlaylistEntry(String entry) {
		// A start marker clears the list and shows a loading message. An end marker removes the
		// message, redraws the list, then reapplies the playback state so the current row gets its
		// icon.
		if (entry.equals("___START_OF_PLAYLIST___")) {
			playlistMessage = Localizer.translate("loading...");
			this.playlist.removeAllElements();
			updateGui(5);
		} else if (entry.equals("___END_OF_PLAYLIST___")) {
			playlistMessage = null;
			updateGui(5);
			updateGui(4);
		} else {
			try {
				int idx = entry.lastIndexOf('\u001E');
				int ndx = Integer.parseInt(entry.substring(idx+1));
				// Index 0 drops the old entries; insertElementAt accepts only indexes up to the
				// current size, so entries are expected in order.
				if (ndx == 0) this.playlist.removeAllElements();
				this.playlist.insertElementAt(entry, ndx);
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
		updateGui(4);
	}
	
	public final void setMuted(String mute) {
		try {
			// Only the value 1 means muted; any other number or unparsable text clears the flag.
			if (Integer.parseInt(mute) == 1) {
				muted = true;
			} else {
				muted = false;
			}
		} catch (NumberFormatException e) {
			muted = false;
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
	
	/**
	 * Set the volume.
	 */
	public final void setVolume(String pos) {
		try {
			this.volume = Integer.parseInt(pos);
		} catch (NumberFormatException e) {
			volume = -1;
		}
		updateGui(3);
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
		updateGui(2);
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
		updateGui(2);
	}
	
	/* Pushes one part of the state to the screens: 1 track, 2 time, 3 volume, 4 playback state, 5 playlist. */
	private void updateGui(int what) {
		if (!player.isLoaded()) {
			return;
		}
		try {
			switch (what) {
			case 1:
				if (track != null) {
					if (player.getPad() != null) { 
						player.getPad().getVolumeBar().setText(track);
						player.getPad().getVolumeBar().requestRepaint();
					}
					if (player.getBrowser() != null) {
						player.getBrowser().getProgressBar().setText(track);
						player.getBrowser().getProgressBar().requestRepaint();
					}
				}
				break;
			case 2:
				if (player.getPad() != null) {
					player.getPad().getSeekBar().setTimes(position, duration);
					player.getPad().getSeekBar().requestRepaint();
					// The jog wheel shows position as a fraction of duration, e.g. 30 of 120 gives
					// 0.25. An unknown duration resets it to 0, and an unknown position leaves it
					// unchanged.
					if (duration <= 0) {
						player.getPad().getJogWheel().setFraction(0.0f);
					} else if (position >= 0) {
						player.getPad().getJogWheel().setFraction(((float) position) / duration);
					}
					player.getPad().getJogWheel().requestRepaint();
				}
				if (player.getBrowser() != null) {
					player.getBrowser().getVolumeBar().setTimes(position, duration);
					player.getBrowser().getVolumeBar().requestRepaint();
				}
				break;
			case 3:
				if (player.getBrowser() != null) {
					// The mute flag is copied to both the time label and the play button before
					// they repaint.
					player.getBrowser().getTimeLabel().muted = muted;
					player.getBrowser().getTimeLabel().requestRepaint();
				}
				if (player.getPad() != null) {
					player.getPad().getPlayButton().muted = muted;
					player.getPad().getPlayButton().requestRepaint();
				}
				break;
			case 4:
				if (player.getBrowser() != null) {
					if (playbackState.equals("PL")) {
						// The pressed flag of the hidden button moves to the one being shown, so a
						// press in progress survives the swap.
						player.getBrowser().findButton("IT.Pause").pressed = player.getBrowser().findButton("IT.Play").pressed;
						player.getBrowser().findButton("IT.Play").setVisible(false);
						player.getBrowser().findButton("IT.Pause").setVisible(true);
						player.getBrowser().findButton("IT.Pause").requestRepaint();
					} else {
						player.getBrowser().findButton("IT.Play").pressed = player.getBrowser().findButton("IT.Pause").pressed;
						player.getBrowser().findButton("IT.Play").setVisible(true);
						player.getBrowser().findButton("IT.Pause").setVisible(false);
						player.getBrowser().findButton("IT.Play").requestRepaint();
					}
				}
				// States PL, PA and SP mark the row at playlistPosition with the matching prepared
				// icon; other states change nothing.
				if (player.getListView() != null && playbackState != null) {
					if (playbackState.equals("PL")) {
						player.getListView().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, playIcon));
					} else if (playbackState.equals("PA")) {
						player.getListView().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, pauseIcon));
					} else if (playbackState.equals("SP")) {
						player.getListView().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, stopIcon));
					}
				}
				break;
			case 5:
				if (player.getListView() != null) {
					ScreenPanel p = player.getListView().trackList;
					// The list is rebuilt on each refresh: header, one row per entry split on the
					// record separator, an end message only when there are rows, then the loading
					// text or null.
					p.handleEvent(new Message(Message.TYPE_HEADER));
					for (int i = 0; i < playlist.size(); i ++) {
						String[] playlistElement = Text.split((String) playlist.elementAt(i), '\u001E');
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
		// The playback state goes last so its icon command reaches the list after it has been
		// rebuilt.
		updateGui(4);
	}

	@Override
	public final void onConnectionChanged(boolean connected) {
		super.onConnectionChanged(connected);
		if (!connected) {
			// Each setter resets and pushes one value; the playlist is emptied without a redraw.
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
