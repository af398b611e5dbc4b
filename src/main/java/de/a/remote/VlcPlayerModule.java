/*
 * Holds the state of the VLC player received from the server (title, play state, volume, position,
 * duration, playlist, shuffle and loop) and mirrors it into the VlcPanel. Each setter parses its
 * string, stores the result and calls updateGui with the number of the part to redraw; nothing is
 * drawn until the panel is loaded. handle redraws every part when the screen appears, so updates
 * that arrived earlier are not lost. The playlist arrives one entry per call between start and end
 * markers and is rebuilt on screen when those markers are received.
 */
package de.a.remote;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PlaylistPanel2;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.VlcPanel;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

public class VlcPlayerModule extends StatusTask {

    private static Logger logger = LoggerFactory.getLogger(VlcPlayerModule.class);

    /** containing the VLC panel screen */
    VlcPanel panel = null;

    /** the current media title */
    private String title = "";

    /** the current playback state as 2-character String */
    private String playState = "";
    
    /** the playlist */
    private Vector playlist;

    /** the current track position in the playlist */
    private int playlistPosition = -1;

    /** current volume level between 0 and 125 */
    private int level;
    
    /**
     * Track length and time in the same unit; -1 means unknown and is also set on disconnect or on
     * text that does not parse.
     */
    private int duration;
    private int position;
    
    private boolean shuffle = false;
    private boolean loop = false;
    
    /**
     * Shown at the end of the track list while a playlist is loading; null once the end marker
     * arrives.
     */
    private String loadingText = null;

    /**
     * creates the VLC player module
     *
     * @param app the application
     * @param panel VlcPanel to display the VLC state
     */
    public VlcPlayerModule(RemoteMidlet app, VlcPanel panel) {
        super(app, "VP", "VLC Player", panel);
        this.panel = panel;
        playlist = new Vector();
        // Both start at -1 so that the seek widgets begin in the unknown state.
        duration = -1;
        position = -1;

        // set up recognition if this panel is shown
        panel.setView(this);
    }

    /**
     * updates the specified part in the GUI if available
     *
     * @param guiUpdate a number from 1-6 to indicate what part to update
     */
    private void updateGui(int guiUpdate) {
    	// Updates are dropped while the panel is not loaded; handle redraws everything once it is
    	// shown.
    	if (panel.isLoaded()) {
    		// An exception from any widget is logged and swallowed, so setters never fail because
    		// of the GUI.
    		try {
            	switch(guiUpdate) {
            	
            	// Update the currently played track & artist
            	//
            	case 1:
                    // The title is written to both control views whenever they exist.
                    if (title != null) {
                    	if (null != panel.getMainControl()) {
                    		panel.getMainControl().getVolumeBar().setText(title);
                        	panel.getMainControl().getVolumeBar().requestRepaint();
                    	}
                    	if (null != panel.getSeekControl()) {
                    		panel.getSeekControl().getProgressBar().setText(title);
                        	panel.getSeekControl().getProgressBar().requestRepaint();
                    	}
                    }
                    break;
                    
            	// Update the time position in the music progress meter.
            	//
            	case 2:
            		if (null != panel.getMainControl()) {
            			panel.getMainControl().getSeekBar().setTimes(position,duration);
            			panel.getMainControl().getSeekBar().requestRepaint();
            			// With no known duration the jog wheel is reset to 0, which also avoids
            			// dividing by zero.
            			if (duration <= 0) {
            				panel.getMainControl().getJogWheel().setFraction(0f);            				
                    	} else {
                    		// Example: position 30 of duration 120 gives 0.25; a negative position
                    		// leaves the wheel where it was.
                    		if (position >= 0) {
                    			panel.getMainControl().getJogWheel().setFraction((float)position / (float)duration);
            				}
                    	}
                    	panel.getMainControl().getJogWheel().requestRepaint();
            		}
                	if (null != panel.getSeekControl()) {
            			panel.getSeekControl().getVolumeBar().setTimes(position, duration);
            			panel.getSeekControl().getVolumeBar().requestRepaint();
            		}
                    break;
            	
            	// Update the volume display
            	//
            	case 3:     
            		if (null != panel.getSeekControl()) {
                    	// Only level 0 shows as muted; the unknown level -1 does not.
                    	if (level == 0) {
                    		panel.getSeekControl().getTimeLabel().muted = true;
                    	} else {
                    		panel.getSeekControl().getTimeLabel().muted = false;
                    	}
                    	panel.getSeekControl().getTimeLabel().requestRepaint();
                    }
            		if (null != panel.getMainControl()) {
                    	panel.getMainControl().getPlayButton().requestRepaint();
                    	
                    }
                    break;
                    
            	// Update the PlayPause button to show the current state
            	//
            	case 4:
            		if (null != panel.getSeekControl()) {
                		// When the state switches, the pressed flag moves from the hidden button
                		// to the shown one, so a press in progress stays visible.
                		if (playState.equals("PL")) {
        	            	panel.getSeekControl().findButton("VP.Pause").pressed = panel.getSeekControl().findButton("VP.Play").pressed;
        	            	panel.getSeekControl().findButton("VP.Play").setVisible(false);
        	                panel.getSeekControl().findButton("VP.Pause").setVisible(true);
        	                panel.getSeekControl().findButton("VP.Pause").requestRepaint();
                		} else {
            	        	panel.getSeekControl().findButton("VP.Play").pressed = panel.getSeekControl().findButton("VP.Pause").pressed;
        	            	panel.getSeekControl().findButton("VP.Play").setVisible(true);
        	                panel.getSeekControl().findButton("VP.Pause").setVisible(false);
        	                panel.getSeekControl().findButton("VP.Play").requestRepaint();
                		}
                	}
            		if (null != panel.getStatusControl()) {
                		if (playState.equals("PL")) {
        	            	panel.getStatusControl().findButton("VP.Pause").pressed = panel.getStatusControl().findButton("VP.Play").pressed;
        	            	panel.getStatusControl().findButton("VP.Play").setVisible(false);
        	                panel.getStatusControl().findButton("VP.Pause").setVisible(true);
        	                panel.getStatusControl().findButton("VP.Pause").requestRepaint();
                		} else {
                			panel.getStatusControl().findButton("VP.Play").pressed = panel.getStatusControl().findButton("VP.Pause").pressed;
                			panel.getStatusControl().findButton("VP.Play").setVisible(true);
        	                panel.getStatusControl().findButton("VP.Pause").setVisible(false);
        	                panel.getStatusControl().findButton("VP.Play").requestRepaint();
                		}
                	}
            		// The row at playlistPosition gets a play, pause or stop icon; any other
            		// state, such as the empty one set on disconnect, leaves the row unchanged.
            		if (panel.getVolumeControl() != null && playState!=null) {
                		if (playState.equals("PL")) {
                    		panel.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.PLAY_ICON));
                    	} else {
                    		if (playState.equals("PA")) {
                    			panel.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.PAUSE_ICON));
                    		} else {
                    			if (playState.equals("SP")) {
                    				panel.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_COMMAND, playlistPosition, PlaylistPanel2.STOP_ICON));
                    			}
                    		}
                    	}
                	}
                    break;
            	// Update the main playlist window
            	//
            	case 5:
            		if (panel.getVolumeControl() != null) {
	                	ScreenPanel listPanel = panel.getVolumeControl().trackList;
	                	// The list is rebuilt from the start: a header, one message per entry
	                	// split on the record separator, an end marker only if entries exist, then
	                	// the loading text.
	                	listPanel.handleEvent(new Message(Message.TYPE_HEADER));
	                    for(int i=0;i<playlist.size();i++) {
	                	    Message message = new Message(Message.TYPE_LIST, Text.split((String)playlist.elementAt(i), '\u001E'));
	                	    listPanel.handleEvent(message);
	                    }
	                    if (playlist.size()>0)
	                    	panel.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_END));
	                    // Sent even when loadingText is null, as after the end marker.
	                    panel.getVolumeControl().trackList.handleEvent(new Message(Message.TYPE_MESSAGE, loadingText));
	                    panel.getVolumeControl().trackList.requestRepaint();
            		}
	                break;
	                
            	// Update the shuffle and loop buttons highlighting
            	//
                case 6:
                    if (panel.getVolumeControl() != null)
                    {
                    	// The toggle buttons are highlighted directly from the stored flags.
                    	panel.getVolumeControl().findButton("VP.ToggleRandom").setHighlighted(shuffle);
                    	panel.getVolumeControl().findButton("VP.ToggleLoop").setHighlighted(loop);
                    	panel.getVolumeControl().findButton("VP.ToggleRandom").requestRepaint();
                    	panel.getVolumeControl().findButton("VP.ToggleLoop").requestRepaint();
                    }
                    break;
            	}
    		} catch (Exception e) {logger.error("updateGui("+guiUpdate+"): error", e);}
    	}
    }
    
    /**
     * method to be called if the screen is shown to the user
     */
    @Override
    public final void handle(HelpSettingsPage screen)
    {
        screen.requestRepaint();
        
        updateGui(1); // Display title

        updateGui(2); // Slider

        updateGui(3); // Volume

        // The list is rebuilt before the play button step, so the state icon is set on the freshly
        // built list rather than before it.
        updateGui(5);

        updateGui(4); // Play button
    }

    /**
     * sets the title, split into artist and title if possible
     *
     * @param text the new system or media title and/or artist
     */
    @Override
    public final void setTitle(String text)
    {
    	title = MessageRouter.splitTrackName(text);
        updateGui(1);
    }

    /** 
     * Method which is called if our connection state changes
     * (e.g. if BT connection drops, WLAN is connected, etc.) 
     * 
     * @param isConnected is the new connection state 
     */
    @Override
    public final void onConnectionChanged(boolean isConnected)
    {
        super.onConnectionChanged(isConnected);
        if (!isConnected)
        {
            // Each reset goes through its setter, so the matching part of the panel is redrawn as
            // well.
            setPlayState("");
            setTitle("<not connected>");
            setLevel("-1");
            setPosition("-1");
            setDuration("-1");
            setPlaylistPosition("-1");
            // The playlist is cleared without updateGui(5), so the list on screen stays until the
            // next refresh.
            playlist.removeAllElements();
        }
    }
    
    /**
     * Sets the current playlist
     * (the playlist String must have a position at the end)
     *
     * @param listEntry a playlist entry, its position in the playlist follows the last record separator (char 30)
     */
    public final void setPlaylist(String listEntry) {
        // The start marker shows the loading text over an empty list.
        if (listEntry.equals("___START_OF_PLAYLIST___")) {
        	loadingText = Localizer.translate("loading...");
            playlist.removeAllElements();
            updateGui(5);
        } else {
            // The end marker removes the loading text, draws the whole list and marks the current
            // track's state.
            if (listEntry.equals("___END_OF_PLAYLIST___")) {
            	loadingText = null;
                updateGui(5);
                updateGui(4);
            } else {
                try {
                	// The position follows the last char 30; with none, lastIndexOf gives -1 and
                	// the whole entry is parsed. Example: an entry ending in that separator and
                	// "3" is inserted at index 3.
                	int pos = Integer.parseInt(listEntry.substring(listEntry.lastIndexOf(30) + 1));
                	// Position 0 clears the list first, so a new listing replaces the old one even
                	// without a start marker.
                	if (pos == 0)
                		playlist.removeAllElements();
                    // Entries must arrive so that pos never exceeds the current size;
                    // insertElementAt throws otherwise, and only NumberFormatException is caught
                    // here.
                    playlist.insertElementAt(listEntry, pos);
                }
                catch (NumberFormatException e) {logger.warn("setPlaylist('" + listEntry + "'): ",e);}
            }
        }
    }
    
	public final void setArtwork(String text) {
		// Artwork is loaded only when the volume control view exists.
		if (panel.getVolumeControl() != null) {
			FileIcons.loadList(panel.getVolumeControl().getBrowser(), text);
		}
    }
    
    /**
     * returns the current volume level between 0 and 'maxLevel'
     */
    @Override
    public final int getLevel()
    {
        return level;
    }
    
    /**
     * Sets the current playlist position
     *
     * @param text the current playlist position to show in the playlist
     */
    public final void setPlaylistPosition(String text)
    {
        // A null or unparsable value keeps the old position, but the state icons are still
        // refreshed.
        if (text != null)
        {
            try
            {
                playlistPosition = Integer.parseInt(text);
            }
            catch (NumberFormatException e) {logger.warn("setPlaylistPosition('" + text + "'): ",e);}
        }
        updateGui(4);
    }    

    /**
     * returns the maximum level of this task used to display the bar meter
     */
    @Override
    public final int getMaxLevel()
    {
        // Volume runs from 0 to 125, matching the clamp in setLevel.
        return 125;
    }

    /**
     * updates the current track length
     *
     * @param text the new track length as String
     */
    public final void setDuration(String text)
    {
        try
        {
            duration = Integer.parseInt(text);
        }
        catch (NumberFormatException e) {duration = -1;}
        updateGui(2);
    }

    /**
     * updates the current track time
     *
     * @param text the new track time as String
     */
    public final void setPosition(String text)
    {
        try
        {
            position = Integer.parseInt(text);
        }
        catch (NumberFormatException e) {position = -1;}
        updateGui(2);
    }
    
    /**
     * sets the current volume level as String
     *
     * @param text the new volume level as Integer (0-125)
     */
    public final void setLevel(String text)
    {
        try
        {
            // Text that does not parse stores -1.
            level = Integer.parseInt(text);
        }
        catch (NumberFormatException e) {level = -1;}
        // Values above 125 are clamped, so "150" becomes 125; negative values are kept.
        if (level > 125)
            level = 125;
        updateGui(3);
    }

    /**
     * updates the current play state
     *
     * @param text String such as PL, PA or SP
     */
    public final void setPlayState(String text)
    {
    	playState = text;
        // updateGui(4) swaps the Play and Pause buttons and updates the track icon for this state.
        updateGui(4);
    }
    
    /**
     * sets the current track shuffle mode
     *
     * @param text String containing "true" for shuffle on, "false" for off
     */
    public final void setShuffle(String text)
    {
        // Matched case-insensitively, so "TRUE" turns shuffle on; any other text turns it off.
        if (text.toLowerCase().equals("true"))
            shuffle = true;
        else
            shuffle = false;
        updateGui(6);
    }
    
    /**
     * sets the current track loop mode
     *
     * @param text String containing "true" for loop on, "false" for off
     */
    public final void setLoop(String text)
    {
        // Same rule as setShuffle: only "true", in any case, turns loop on.
        if (text.toLowerCase().equals("true"))
            loop = true;
        else
            loop = false;
        updateGui(6);
    }
}
