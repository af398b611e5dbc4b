package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

/**
 * Music browser and transport controller for iTunes.
 */
public class ITunesSource extends BaseTab {

    private static Logger log = LoggerFactory.getLogger(ITunesSource.class);

    private PlayerBar browser;

    private TransportPad pad;

    private PlaylistPanel2 listView;

    /**
     * @param host
     */
    public ITunesSource(RemoteMidlet host) {

        // "IT" must match the prefix given to each child in createContent().
        super("IT", new LocalizedText("ITUNES"), "iTunes", host);
    }

    @Override
    protected final void createContent() {

        // Runs before any child is added to content.
        super.createContent();

        content.addTab(browser = new PlayerBar(app, "IT", this));

        browser.addFullscreenButton();

        content.addTab(listView = new PlaylistPanel2(app, "IT", this));

        // The shared prefix makes this pad send commands such as "IT.Next".
        content.addTab(pad = new TransportPad(app, "IT", this));
    }

    /**
     * @return the pad
     */
    public final TransportPad getPad() {
        return pad;
    }

    /**
     * @return the list
     */
    public final PlaylistPanel2 getListView() {
        return listView;
    }

    /**
     * @return the browser
     */
    public final PlayerBar getBrowser() {
        return browser;
    }
}
