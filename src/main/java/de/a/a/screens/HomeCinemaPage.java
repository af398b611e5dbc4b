/*
 * Builds the home-cinema tab. createContent adds five sub-tabs to content in order: pad, channel
 * page, a PlayerBar with record and fullscreen buttons and its seek buttons stopped, navigation
 * page and text panel. All of them share the midlet and this page. Getters expose the pad, channel
 * page and player bar.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class HomeCinemaPage
    extends BaseTab
{

    private HomeCinemaPad           pad;
    private HomeCinemaNaviPage      textPage;
    private HomeCinemaChannelPage   channelPage;
    private PlayerBar               numberPage;
    private HomeCinemaTextPanel     extraPage;
    private static Logger           log = LoggerFactory
                                              .getLogger(HomeCinemaPage.class);

    public HomeCinemaPage(RemoteMidlet midlet)
    {
        super("HC", new LocalizedText("HOME CINEMA"), "Home Cinema", midlet);
    }

    @Override
    protected final void createContent()
    {
        // The superclass runs first, before the tabs are added to content.
        super.createContent();
        content
            .addTab(pad = new HomeCinemaPad(app, this));
        content.addTab(channelPage =
                new HomeCinemaChannelPage(app, this));
        content.addTab(numberPage = new PlayerBar(app, "HC", this));
        numberPage.addRecordButton();
        numberPage.addFullscreenButton();
        numberPage.stopSeekButtons();
        content
            .addTab(textPage = new HomeCinemaNaviPage(app, this));
        content.addTab(extraPage = new HomeCinemaTextPanel(app, this));
    }

    public final HomeCinemaPad getPad()
    {
        return pad;
    }

    public final HomeCinemaChannelPage getChannelPage()
    {
        return channelPage;
    }

    public final PlayerBar getNumberPage()
    {
        return numberPage;
    }
}
