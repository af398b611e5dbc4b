package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * VLC Player control tab.
 *
 */
public class VlcPanel extends BaseTab {
    private static Logger log = LoggerFactory.getLogger(VlcPanel.class);
    private TransportPad mainControl;
    private PlayerBar seekControl;
    private PlaylistPanel2 volumeControl;
    private DvdMenu statusControl;

    /**
     * Constructor.
     */
    public VlcPanel(RemoteMidlet remote) {
        // The "VP" prefix is repeated literally for every child control below. Change all of them
        // together.
        super("VP", new LocalizedText("VLC PLAYER"), "VLC Player", remote);
    }

    /**
     * @see de.a.a.screens.BaseTab#createContent()
     */
    @Override
    protected final void createContent() {
        // Super
        super.createContent();

        // Children are added in this order: seek bar, playlist panel, DVD menu, then transport
        // pad. The seek bar gets a fullscreen button and an addAspectRatioButton call.
        seekControl = new PlayerBar(this.app, "VP", this);
        content.addTab(seekControl);
        seekControl.addFullscreenButton();
        seekControl.addAspectRatioButton();

        // volumeControl holds a PlaylistPanel2, and statusControl holds a DvdMenu.
        volumeControl = new PlaylistPanel2(this.app, "VP", this);
        content.addTab(volumeControl);
        volumeControl.showButtons();

        // DVD menu
        statusControl = new DvdMenu(this.app, "VP", this);
        content.addTab(statusControl);

        // Big main control
        mainControl = new TransportPad(this.app, "VP", this);
        content.addTab(mainControl);
    }

    /**
     * Returns one of button sets.
     */
    public final TransportPad getMainControl() {
        // All getters return null until createContent has run.
        return mainControl;
    }

    public final PlayerBar getSeekControl() {
        return seekControl;
    }

    public final DvdMenu getStatusControl() {
        return statusControl;
    }

    /**
     * Returns one of button sets.
     */
    public final PlaylistPanel2 getVolumeControl() {
        return volumeControl;
    }

}
