/*
 * Builds the Winamp control tab. After the base tab content exists, createContent adds a seek bar,
 * a playlist panel and a transport pad, all under the "WP" prefix, and the getters return them
 * once createContent has run.
 */
package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Winamp control tab.
 *
 */
public class WinampPanel extends BaseTab {
    private static Logger log = LoggerFactory.getLogger(WinampPanel.class);
    private PlayerBar seekControl;
    private TransportPad mainControl;
    private PlaylistPanel2 volumeControl;

    /**
     * Constructor.
     */
    public WinampPanel(RemoteMidlet remote) {
        super("WP", new LocalizedText("WINAMP"), "Winamp", remote);
    }

    /**
     * @see de.a.a.screens.BaseTab#createContent()
     */
    @Override
    protected final void createContent() {
        // Super
        super.createContent();

        // Unlike the VLC, YouTube and Zoom Player tabs, this seek bar gets no fullscreen or
        // aspect-ratio button, and the playlist panel gets no showButtons call.
        seekControl = new PlayerBar(this.app, "WP", this);
        content.addTab(seekControl);

        volumeControl = new PlaylistPanel2(this.app, "WP", this);
        content.addTab(volumeControl);

        // Big main control
        mainControl = new TransportPad(this.app, "WP", this);
        content.addTab(mainControl);
    }

    /**
     * Returns one of button sets.
     */
    public final TransportPad getMainControl() {
        return mainControl;
    }

    /**
     * Returns one of button sets.
     */
    public final PlaylistPanel2 getVolumeControl() {
        return volumeControl;
    }

    public final PlayerBar getSeekControl() {
        return seekControl;
    }
}
