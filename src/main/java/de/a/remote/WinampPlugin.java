/*
 * Mirrors a Winamp player's status in the WinampPanel. Each setter parses one incoming text value
 * into a field, then calls updateGui with the number of the screen part that depends on it.
 * updateGui reads only the shared fields, so values can arrive in any order, and handle can redraw
 * every part from the stored state. Playlist lines are collected between start and end markers and
 * are shown together when the end marker arrives. On disconnect the status fields are reset
 * through the same setters, which also refreshes the display.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PlaylistPanel2;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.WinampPanel;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;

import java.util.Vector;

public class WinampPlugin extends StatusTask {

	private static Logger log = LoggerFactory.getLogger(WinampPlugin.class);
	
	WinampPanel host = null;

	private String trackTitle = "";
	private String playState = "";
	/**
	 * Index of the current playlist entry, used to place the play-state icon; -1 until set and
	 * again after a disconnect.
	 */
	private int playlistPosition = -1;
	
	/**
	 * Holds the volume scaled to 0–100 by setVolume; -1 means unknown.
	 */
	private int volume = -1;

	private int duration = -1;
	private int position = -1;

	/**
	 * Status text shown below the playlist: "loading..." while a listing arrives, null once it is
	 * complete.
	 */
	private String playlistStatus = null;
	/**
	 * Raw playlist lines as received; each line still carries its index as the last field.
	 */
	private Vector playlist;

    public WinampPlugin(RemoteMidlet client, WinampPanel host) {
		super(client, "WP", "Winamp", host);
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
		// Nothing is drawn before the panel is loaded, but the fields are kept, so a later call
		// can still draw from them.
		if(!this.host.isLoaded())
			return;
		// An exception from any widget is logged here instead of reaching the setter that asked
		// for the refresh.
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

	                // Example: position 30 and duration 120 give a fraction of 0.25. A duration of
	                // zero or less sets the wheel to 0, which also avoids dividing by zero; a
	                // negative position with a positive duration leaves the fraction unchanged.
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
					// Only volume 0 counts as muted; the unknown value -1 does not.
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
					// Only "PL" shows the Pause button; every other state, including the empty one
					// set on disconnect, shows Play.
					if (this.playState.equals("PL")) {
						// The pressed flag moves from the button being hidden to the one being
						// shown.
						this.host.getSeekControl().findButton("WP.Pause").pressed = this.host.getSeekControl().findButton("WP.Play").pressed;
						this.host.getSeekControl().findButton("WP.Play").setVisible(false);
						this.host.getSeekControl().findButton("WP.Pause").setVisible(true);
						this.host.getSeekControl().findButton("WP.Pause").requestRepaint();
					
					} else {
						this.host.getSeekControl().findButton("WP.Play").pressed = this.host.getSeekControl().findButton("WP.Pause").pressed;
						this.host.getSeekControl().findButton("WP.Play").setVisible(true);
						this.host.getSeekControl().findButton("WP.Pause").setVisible(false);
						this.host.getSeekControl().findButton("WP.Play").requestRepaint();
					}
				}
				
				// Marks the current playlist entry with an icon for the state; any state other
				// than "PL", "PA" or "SP" sends nothing.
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

					sp.handleEvent(new Message(Message.TYPE_HEADER));
					for(int i = 0; i < this.playlist.size(); i++) {
						String s = (String) this.playlist.elementAt(i);
						String[] ss = Text.split(s, '\u001e');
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
		// the end marker uses in setPlaylist.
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
		// The parent handles the change first; on disconnect the setters then reset each field and
		// refresh its part of the screen.
		super.onConnectionChanged(b);
		if(!b) {
			this.setPlayState("");
			this.setTitle("<not connected>");
			this.setPosition("-1");
			this.setDuration("-1");
			this.setVolume("-1");
			this.setPlaylistPosition("-1");
			// The stored lines are dropped here without redrawing the list.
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
				// the entry's index follows the last '\u001e'
				int pos = s.lastIndexOf(30);
				int position = Integer.parseInt(s.substring(pos+1));
				if(position == 0)
					this.playlist.removeAllElements();
				this.playlist.insertElementAt(s, position);
			} catch(NumberFormatException nfe) {
				log.warn("setPlaylist('"+s+"'): ", nfe);
			}
		}
	}

	public final void setPlaylistPosition(String s) {
		// A null or unparsable value keeps the previous index; the play state is redrawn either
		// way.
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
			this.volume = Integer.parseInt(s);
			// Scales 0–255 to 0–100 with integer division: 255 gives 100 and 128 gives 50. -1
			// stays -1, and unparsable input becomes -1.
			if(this.volume != -1)
					this.volume = this.volume*100/255;
		}
		catch(NumberFormatException nfe) {this.volume = -1;}
		this.updateGui(3);
	}
	
	@Override
	public final int getMaxLevel() {
		// Upper bound for getLevel, matching the scaling in setVolume.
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
			// Unparsable input becomes -1; the seek bars still receive it through setTimes.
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
