/*
 * Shows the credits list inside a fling-scrolling container that fills the whole page, wrapping
 * the TranslatorList created in the constructor.
 */
package de.talrolor.remote.screens.info;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.FlingContainer;

/**
 * Credits page
 */
public class CreditsPage extends MenuPanel {
    private static Logger log = LoggerFactory.getLogger(CreditsPage.class);

    RemoteMidlet app;
    InfoScreen infoScreen;
    TranslatorList creditsList;
    FlingContainer scroll;

    public CreditsPage(RemoteMidlet midlet, InfoScreen owner) {
        super(owner);
        setTitle("Credits");
        app = midlet;
        infoScreen = owner;
        helpPage = null;

        creditsList = new TranslatorList(this);
        creditsList.setVisible(true);
        scroll = new FlingContainer(this, creditsList, app);
        scroll.setVisible(true);
        addChild((BaseComponent) scroll);
    }

    @Override
    public final void layout() {
        // The scroll offset is reset on every layout, before the container is sized to the page
        // bounds, so a resize starts the list from its reset position.
        scroll.resetOffset();
        scroll.setBounds(posX, posY, width, height);
    }
}
