package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * YouTube Player control panel.
 *
 */
public class YouTubePanel extends BaseTab {
    private static Logger log = LoggerFactory.getLogger(YouTubePanel.class);
    private PlayerBar seekControl;
    private TransportPad mainControl;
    private PlaylistPanel2 volumeControl;

    /**
     * Constructor.
     */
    public YouTubePanel(RemoteMidlet remote) {
        // The "YT" prefix is repeated for each child control and must stay in step with it.
        super("YT", new LocalizedText("YOUTUBE"), "YouTube", remote);
    }

    /**
     * @see de.a.a.screens.BaseTab#createContent()
     */
    @Override
    protected final void createContent() {
        // Super
        super.createContent();

        seekControl = new PlayerBar(this.app, "YT", this);
        content.addTab(seekControl);
        // The seek bar gets a fullscreen button but, unlike the VLC and Zoom Player tabs, no
        // addAspectRatioButton call.
        seekControl.addFullscreenButton();

        // volumeControl holds a PlaylistPanel2.
        volumeControl = new PlaylistPanel2(this.app, "YT", this);
        content.addTab(volumeControl);

        // Big main control
        mainControl = new TransportPad(this.app, "YT", this);
        content.addTab(mainControl);
    }

    /**
     * Returns one of button sets.
     */
    public final TransportPad getMainControl() {
        // Returns null until createContent has run.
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
