/*
 * Shows a YouTube player's status in the YouTubePanel. Each setter parses one text value into a
 * field and refreshes the matching screen part through updateGui, which draws only from the stored
 * fields. The update order therefore does not matter, and handle can redraw everything at once.
 * Playlist entries are gathered between start and end markers, with their index removed, and are
 * displayed when the end marker arrives. A disconnect resets the status fields through the setters
 * so the screen shows the empty state.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PlaylistPanel2;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.YouTubePanel;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;

import java.util.Vector;

public class YouTubePlugin extends StatusTask {

	private static Logger log = LoggerFactory.getLogger(YouTubePlugin.class);
	
	YouTubePanel host = null;

	private String trackTitle = "";
	private String playState = "";
	/**
	 * Position of the current entry in the playlist, used to place the state icon; -1 when
	 * unknown.
	 */
	private int playlistPosition = -1;
	
	/**
	 * Stored unscaled from the incoming value; -1 when unknown or unparsable.
	 */
	private int volume = -1;

	private int duration = -1;
	private int position = -1;

	/**
	 * Text shown below the list: "loading..." during a listing, null after the end marker.
	 */
	private String playlistStatus = null;
	private Vector playlist;

    public YouTubePlugin(RemoteMidlet client, YouTubePanel host) {
		super(client, "YT", "YouTube", host);
    	this.client = client;
    	this.host = host;
    	this.playlist = new Vector();
    	this.host.setView(this);
    }

    /**
     * Refreshes part of the GUI:
     * 1 = title, 2 = progress, 3 = volume, 4 = play state, 5 = playlist
     */
    private void updateGui(int x) {
		// Nothing is drawn before the panel is loaded; the stored fields are used by the next
		// refresh.
		if(!this.host.isLoaded())
			return;
		// Any exception from a widget is logged rather than passed to the setter that asked for
		// the redraw.
		try {
			switch(x) {
			case 1: {
				if(this.trackTitle != null) {
					if(this.host.getMainControl() != null) {
						this.host.getMainControl().getVolumeBar().setText(this.trackTitle);
						this.host.getMainControl().getVolumeBar().requestRepaint();
					}
					if(this.host.getSeekControl() != null) {
						this.host.getSeekControl().getProgressBar().setText(this.trackTitle);
						this.host.getSeekControl().getProgressBar().requestRepaint();
	                }
				}
				break;
			}

			case 2: {
				if (this.host.getMainControl() != null) {
					
					this.host.getMainControl().getSeekBar().setTimes(
							this.position, 
							this.duration);
					this.host.getMainControl().getSeekBar().requestRepaint();

	                // Example: position 45 and duration 180 give a fraction of 0.25. A duration of
	                // zero or less sets the wheel to 0 without dividing; a negative position with
	                // a positive duration keeps the old fraction.
	                if (this.duration <= 0) {
						this.host.getMainControl().getJogWheel().setFraction(0);
                    } else if(this.position >= 0) {
						this.host.getMainControl().getJogWheel().setFraction((float) this.position/this.duration);
                    }
					this.host.getMainControl().getJogWheel().requestRepaint();
				}
	
				if (this.host.getSeekControl() != null) {
					this.host.getSeekControl().getVolumeBar().setTimes(
							this.position,
							this.duration);
					this.host.getSeekControl().getVolumeBar().requestRepaint();
				}
				break;
			}
			
				
			case 3: {
				if (this.host.getSeekControl() != null) {
					// Only volume 0 is treated as muted; -1 is not.
					if(this.volume == 0) 
						this.host.getSeekControl().getTimeLabel().muted = true;
					else 
						this.host.getSeekControl().getTimeLabel().muted = false;
					
					this.host.getSeekControl().getTimeLabel().requestRepaint();
				}
				if (this.host.getMainControl() != null) {
					this.host.getMainControl().getPlayButton().requestRepaint();
				}
				break;
			}
			
			
			case 4: {
				if (this.host.getSeekControl() != null) {
					// "PL" shows Pause; every other state, including the empty one after a
					// disconnect, shows Play.
					if (this.playState.equals("PL")) {
						// The pressed flag is copied from the button being hidden to the one being
						// shown.
						this.host.getSeekControl().findButton("YT.Pause").pressed = this.host.getSeekControl().findButton("YT.Play").pressed;
						this.host.getSeekControl().findButton("YT.Play").setVisible(false);
						this.host.getSeekControl().findButton("YT.Pause").setVisible(true);
						this.host.getSeekControl().findButton("YT.Pause").requestRepaint();
					
					} else {
						this.host.getSeekControl().findButton("YT.Play").pressed = this.host.getSeekControl().findButton("YT.Pause").pressed;
						this.host.getSeekControl().findButton("YT.Play").setVisible(true);
						this.host.getSeekControl().findButton("YT.Pause").setVisible(false);
						this.host.getSeekControl().findButton("YT.Play").requestRepaint();
					}
				}
				
				// Sends an icon for the current entry; any state other than "PL", "PA" or "SP"
				// changes nothing.
				if (this.host.getVolumeControl() != null 
						&& this.playState != null) {
					if (this.playState.equals("PL")) {
						this.host.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, this.playlistPosition, PlaylistPanel2.PLAY_ICON));
					} else if (this.playState.equals("PA")) {
						this.host.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, this.playlistPosition, PlaylistPanel2.PAUSE_ICON));
					} else if (this.playState.equals("SP")) {
						this.host.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, this.playlistPosition, PlaylistPanel2.STOP_ICON));
					}
                }
				break;
			}
			
			case 5: {
				if(this.host.getVolumeControl() != null) {
					ScreenPanel sp = this.host.getVolumeControl().trackList;

					// Rebuilds the list as a header, one list message per entry, an end message
					// only if the list is not empty, then the status text.
					sp.handleEvent(new Message(Message.TYPE_HEADER));
					for(int i = 0; i < this.playlist.size(); i++) {
						String s = (String) this.playlist.elementAt(i);
						// The index was cut off when the line was stored, so only the entry's own
						// fields remain.
						String[] ss = Text.split(s, '\u001f');
						sp.handleEvent(new Message(Message.TYPE_LIST, ss));
					}
					if(this.playlist.size() > 0) {
						sp.handleEvent(new Message(Message.TYPE_END));
					}
					sp.handleEvent(new Message(Message.TYPE_MESSAGE, this.playlistStatus));
					
					sp.requestRepaint();
				}
				break;
			}
				
			default:
				break;
			}
		} catch(Exception e) {
			log.error("updateGui("+x+"): error", e);
		} 
	}

	@Override
	public final void handle(HelpSettingsPage panel) {
		// The playlist (5) is rebuilt before the play-state icon (4) is sent to it, the same order
		// the end marker uses.
		panel.requestRepaint();
		this.updateGui(1);
		this.updateGui(2);
		this.updateGui(3);
		this.updateGui(5);
		this.updateGui(4);
	}
	

	/**
	 * Sets the track title to display
	 */
	@Override
	public final void setTitle(String s) {
		this.trackTitle = MessageRouter.splitTrackName(s);
		this.updateGui(1);
	}

	@Override
	public final void onConnectionChanged(boolean b) {
		// The parent reacts first; on disconnect the setters then reset each field and redraw its
		// part.
		super.onConnectionChanged(b);
		if(!b) {
			this.setPlayState("");
			this.setTitle("<not connected>");
			this.setPosition("-1");
			this.setDuration("-1");
			this.setVolume("-1");
			this.setPlaylistPosition("-1");
			// The stored entries are cleared here without redrawing the list.
			this.playlist.removeAllElements();
		}
	}

	public final void setPlaylist(String s) {
		
		// A start marker clears the list and shows "loading..."; entry lines are stored without
		// redrawing; the end marker clears the status and redraws the list and the play state.
		if(s.equals("___START_OF_PLAYLIST___")) {
			this.playlistStatus = Localizer.translate("loading...");
			this.playlist.removeAllElements();
			this.updateGui(5);
		} else if(s.equals("___END_OF_PLAYLIST___")) {
			this.playlistStatus = null;
			this.updateGui(5);
			this.updateGui(4);
		} else {
			try {
				// the entry's index follows the last '\u001e'; it is cut off before storing
				int lastIndexOf = s.lastIndexOf(30);
				if(lastIndexOf >= 0) {
					int position = Integer.parseInt(s.substring(lastIndexOf+1));
					if(position == 0)
						this.playlist.removeAllElements();
					String s1 = s.substring(0, lastIndexOf);
					this.playlist.insertElementAt(s1, position);
				}
			} catch(NumberFormatException nfe) {
				log.warn("setPlaylist('"+s+"'): ", nfe);
			}
		}
	}

	public final void setPlaylistPosition(String s) {
		// A null or unparsable value keeps the previous index; the play state is redrawn in both
		// cases.
		if(s != null) {
			try {
				this.playlistPosition = Integer.parseInt(s);
			} catch(NumberFormatException nfe) {
				log.warn("setPlaylistPosition('"+s+"'): ", nfe);
			}
		}
		this.updateGui(4);
	}
	
	@Override
	public final int getLevel() {
		return this.volume;
	}

	public final void setVolume(String s) {
		try {
			// No scaling is applied here, while getMaxLevel reports 100.
			this.volume = Integer.parseInt(s);
		}
		catch(NumberFormatException nfe) {this.volume = -1;}
		this.updateGui(3);
	}
	
	@Override
	public final int getMaxLevel() {
		return 100;
	}

	/**
	 * Sets the track duration to display
	 * 
	 * @param s String containing a numerical value representing the duration
	 */
	public final void setDuration(String s) {
		try {
			// Unparsable input becomes -1, which makes updateGui set the jog wheel to 0.
			this.duration = Integer.parseInt(s);
		}
		catch(NumberFormatException nfe) {this.duration = -1;}
		this.updateGui(2);
	}

	/**
	 * Sets the track position to display
	 * 
	 * @param s String containing a numerical value representing the position
	 */
	public final void setPosition(String s) {
		try {
			// Unparsable input becomes -1 and is still passed to both seek displays.
			this.position = Integer.parseInt(s);
		}
		catch(NumberFormatException nfe) {this.position = -1;}
		this.updateGui(2);
	}

	/**
	 * Sets the play state
	 * 
	 * @param s String containing the state - "PL", "PA" or "SP"
	 */
	public final void setPlayState(String s) {
		// Stored as given; updateGui compares it with "PL", "PA" and "SP".
		this.playState = s;
		this.updateGui(4);
	}
}
