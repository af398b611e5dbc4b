/*
 * Builds the Zoom Player control tab. createContent adds, in this order, a seek bar with
 * fullscreen and aspect-ratio buttons, the navigation button panel and a transport pad, using the
 * "ZP" prefix.
 */
package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * ZoomPlayer control tab.
 *
 */
public class ZoomPlayerPanel extends BaseTab {
    private static Logger log = LoggerFactory.getLogger(ZoomPlayerPanel.class);
    private TransportPad mainControl;
    private PlayerBar seekControl;
    private ZoomNaviPanel naviPanel;

    /**
     * Constructor.
     */
    public ZoomPlayerPanel(RemoteMidlet remote) {
        super("ZP", new LocalizedText("ZOOM PLAYER"), "Zoom Player", remote);
    }

    /**
     * @see de.a.a.screens.BaseTab#createContent()
     */
    @Override
    protected final void createContent() {
        // Super
        super.createContent();

        seekControl = new PlayerBar(this.app, "ZP", this);
        content.addTab(seekControl);
        seekControl.addFullscreenButton();
        seekControl.addAspectRatioButton();

        // Navigation buttons
        naviPanel = new ZoomNaviPanel(this.app, this);
        content.addTab(naviPanel);

        // Big main control
        mainControl = new TransportPad(this.app, "ZP", this);
        content.addTab(mainControl);
    }

    /**
     * Returns one of button sets.
     */
    public final TransportPad getMainControl() {
        return mainControl;
    }

    public final PlayerBar getSeekControl() {
        return seekControl;
    }
}
