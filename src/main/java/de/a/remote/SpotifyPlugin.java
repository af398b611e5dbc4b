package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.PlaylistPanel2;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.SpotifyPanel;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;

import java.util.Vector;

/**
 * Spotify remote plugin. It is responsible to extend the behavior of the
 * SpotifyPanel and update its buttons and components.
 */

public class SpotifyPlugin extends StatusTask {
    /**
     * Logger.
     */
    private static Logger LOG = LoggerFactory.getLogger(SpotifyPlugin.class);
    // Screens to listen to
    SpotifyPanel page = null;
    private String title = "";
    private String state = "";
    private int playlistIndex = -1;
    private int volume = -1;
    private int duration = -1;
    private int position = -1;
    private String loadingText = null;
    private Vector playlist;

    /**
     * Constructor connects the plugin to the client (protocol) and SpotifyPanel (gui).
     *
     * @param client remote client.
     * @param c      SpotifyPanel.
     */
    public SpotifyPlugin(RemoteMidlet client, SpotifyPanel c) {
        super(client, "SP", "Spotify", c);
        this.client = client;
        page = c;
        playlist = new Vector();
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
            // Codes: 1 title, 2 position/duration, 3 volume, 4 play state, 5 playlist; others are
            // ignored. One try block covers all, so a widget error is only logged.
            switch (code) {

                case 1: // title
                    if (title != null) {
                        if (page.getPlayer() != null) {
                            page.getPlayer().getVolumeBar().setText(title);
                            page.getPlayer().getVolumeBar().requestRepaint();
                        }
                        if (page.getList() != null) {
                            page.getList().getProgressBar().setText(title);
                            page.getList().getProgressBar().requestRepaint();
                        }
                    }
                    break;

                case 2: // dur/pos
                    if (page.getPlayer() != null) {
                        page.getPlayer().getSeekBar().setTimes(position, duration);
                        page.getPlayer().getSeekBar().requestRepaint();

                        // A zero or negative duration puts the position bar at the start instead
                        // of dividing by it. An unknown position (-1) leaves the bar unchanged.
                        // Position 45 of duration 180 gives 0.25.
                        if (duration <= 0) {
                            page.getPlayer().getJogWheel().setFraction(0f);
                        } else if (position >= 0) {
                            page.getPlayer().getJogWheel().setFraction(((float) position) / duration);
                        }
                        page.getPlayer().getJogWheel().requestRepaint();
                    }

                    if (page.getList() != null) {
                        page.getList().getVolumeBar().setTimes(position, duration);
                        page.getList().getVolumeBar().requestRepaint();
                    }
                    break;

                case 3: // volume
                    if (page.getList() != null) {
                        // There is no separate mute flag here. Volume 0 checks the list's volume
                        // slider as muted, and any other value, including -1 for unknown, clears it.
                        if (volume == 0) {
                            page.getList().getTimeLabel().muted = true;
                        } else {
                            page.getList().getTimeLabel().muted = false;
                        }
                        page.getList().getTimeLabel().requestRepaint();
                    }
                    if (page.getPlayer() != null) {
                        page.getPlayer().getPlayButton().requestRepaint();
                    }
                    break;

                case 4: // play state
                    if (page.getList() != null) {
                        // Only one of Play and Pause is visible. Pause shows only while playing
                        // ("PL"); every other state, including the empty state set on disconnect,
                        // shows Play.
                        if (state.equals("PL")) {
                            page.getList().findButton("SP.Pause").pressed
                                    = page.getList().findButton("SP.Play").pressed;
                            page.getList().findButton("SP.Play").setVisible(false);
                            page.getList().findButton("SP.Pause").setVisible(true);
                            page.getList().findButton("SP.Pause").requestRepaint();
                        } else {
                            page.getList().findButton("SP.Play").pressed
                                    = page.getList().findButton("SP.Pause").pressed;
                            page.getList().findButton("SP.Play").setVisible(true);
                            page.getList().findButton("SP.Pause").setVisible(false);
                            page.getList().findButton("SP.Play").requestRepaint();
                        }
                    }
                    // The entry at playlistIndex gets the shared PlaylistPanel2 icon for playing,
                    // paused or stopped. Other states send nothing.
                    if (page.getInfo() != null && state != null) {
                        if (state.equals("PL")) {
                            page.getInfo().trackList.handleEvent(new
                                    Message(Message.TYPE_COMMAND, playlistIndex, PlaylistPanel2.PLAY_ICON));
                        } else if (state.equals("PA")) {
                            page.getInfo().trackList.handleEvent(new
                                    Message(Message.TYPE_COMMAND, playlistIndex, PlaylistPanel2.PAUSE_ICON));
                        } else if (state.equals("SP")) {
                            page.getInfo().trackList.handleEvent(new
                                    Message(Message.TYPE_COMMAND, playlistIndex, PlaylistPanel2.STOP_ICON));
                        }
                    }
                    break;

                case 5: // playlist
                    if (page.getInfo() != null) {
                        ScreenPanel m = page.getInfo().trackList;
                        // The list is rebuilt from scratch: a header, then one row per entry split
                        // at the record separator. The end marker is sent only when entries exist.
                        // The loading text comes last and is null once loading has finished.
                        m.handleEvent(new Message(Message.TYPE_HEADER));
                        for (int i = 0; i < playlist.size(); i++) {
                            String[] tmp = Text.split((String) playlist.elementAt(i), '\u001e');
                            m.handleEvent(new Message(Message.TYPE_LIST, tmp));
                        }
                        if (playlist.size() > 0) {
                            m.handleEvent(new Message(Message.TYPE_END));
                        }
                        m.handleEvent(new
                                Message(Message.TYPE_MESSAGE, loadingText));
                        m.requestRepaint();
                    }
                    break;
            }
        } catch (Exception ex) {
            LOG.error("updateGui(" + code + "): error", ex);
        }
    }

    /**
     * Repaints the given page and refreshes all GUI parts.
     *
     * @param pot current page.
     */
    @Override
    public final void handle(HelpSettingsPage pot) {
        // State (4) runs after the playlist (5) so the current-entry icon lands on the freshly
        // rebuilt list.
        pot.requestRepaint();

        // Title
        updateGui(1);
        // Pos/dur
        updateGui(2);
        // Volume
        updateGui(3);
        // Playlist
        updateGui(5);
        // state/playlist position
        updateGui(4);
    }

    /**
     * Listener called from protocol parser.
     *
     * @param t title of app/album.
     */
    @Override
    public final void setTitle(String t) {
        title = MessageRouter.splitTrackName(t);
        updateGui(1);
    }

    /**
     * Listener called from protocol parser.
     *
     * @param connected indicates if connecting or disconnecting.
     */
    @Override
    public final void onConnectionChanged(boolean connected) {
        super.onConnectionChanged(connected);
        if (!connected) {
            // Each setter stores the unknown value and repaints its part. The playlist is cleared
            // without being repainted here.
            setState("");
            setTitle("<not connected>");
            setPosition("-1");
            setDuration("-1");
            setVolume("-1");
            setPlaylistPosition("-1");
            playlist.removeAllElements();
        }
    }

    /**
     * Listener called from protocol parser.
     *
     * @param l line for parsing.
     */
    public final void setPlaylist(String l) {
        // A start marker clears the list and shows a localized loading text. An end marker removes
        // that text, redraws the list and marks the current entry. Any other line is an entry.
        if (l.equals("___START_OF_PLAYLIST___")) {
            loadingText = Localizer.translate("loading...");
            playlist.removeAllElements();
            updateGui(5);
        } else if (l.equals("___END_OF_PLAYLIST___")) {
            loadingText = null;
            updateGui(5);
            updateGui(4);
        } else {
            try {
                // the index follows the last record separator
                String s = l.substring(l.lastIndexOf('\u001e') + 1);
                int i = Integer.parseInt(s);
                // Index 0 begins a new listing, so earlier entries are discarded first.
                if (i == 0) { // start of playlist, new entry
                    playlist.removeAllElements();
                }
                // Entries are expected in order from 0, because insertElementAt needs an index no
                // larger than the current size. The list is not redrawn per entry, only at the end
                // marker.
                playlist.insertElementAt(l, i);
            } catch (NumberFormatException ex) {
                LOG.warn("setPlaylist('" + l + "'): ", ex);
            }
        }
    }

    /**
     * Listener called from protocol parser.
     *
     * @param p playlist position.
     */
    public final void setPlaylistPosition(String p) {
        // A null or unparsable position keeps the previous index; the state is redrawn either way.
        if (p != null) {
            try {
                playlistIndex = Integer.parseInt(p);
            } catch (NumberFormatException ex) {
                LOG.warn("setPlaylistPosition('" + p + "'): ", ex);
            }
        }
        updateGui(4);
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
     * Listener called from protocol parser.
     *
     * @param l volume.
     */
    public final void setVolume(String l) {
        try {
            // An unparsable volume becomes -1, the same value used for unknown.
            volume = Integer.parseInt(l);
        } catch (NumberFormatException e) {
            volume = -1;
        }
        updateGui(3);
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

    /**
     * Listener called from protocol parser.
     *
     * @param l duration to set.
     */
    public final void setDuration(String l) {
        try {
            duration = Integer.parseInt(l);
        } catch (NumberFormatException e) {
            duration = -1;
        }
        updateGui(2);
    }

    /**
     * Listener called from protocol parser.
     *
     * @param l current position to set.
     */
    public final void setPosition(String l) {
        try {
            position = Integer.parseInt(l);
        } catch (NumberFormatException e) {
            position = -1;
        }
        updateGui(2);
    }

    /**
     * Listener called from protocol parser.
     *
     * @param s state to set.
     */
    public final void setState(String s) {
        // The GUI recognises "PL", "PA" and "SP"; any other value, including "", is treated as not
        // playing.
        state = s;
        updateGui(4);
    }

}
