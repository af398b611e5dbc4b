/*
 * Hosts the feedback panel in a fling-scrolling container whose width is capped and centered
 * within the page. The panel gets this page both as owner, through which it reaches the
 * InfoScreen, and as parent.
 */
package de.talrolor.remote.screens.info;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.FlingContainer;
import de.bravemex.platform.DisplayFacade;

/**
 * Feedback page
 */
public class FeedbackPage extends MenuPanel {
    private static Logger log = LoggerFactory.getLogger(FeedbackPage.class);

    RemoteMidlet app;
    InfoScreen infoScreen;
    FeedbackPanel feedbackPanel;
    FlingContainer scroll;

    public FeedbackPage(RemoteMidlet midlet, InfoScreen owner) {
        super(owner);
        setTitle("Feedback");
        app = midlet;
        infoScreen = owner;
        helpPage = null;

        feedbackPanel = new FeedbackPanel(this, this);
        feedbackPanel.setVisible(true);
        scroll = new FlingContainer(this, feedbackPanel, app);
        scroll.setVisible(true);
        addChild((BaseComponent) scroll);
    }

    @Override
    public final void layout() {
        scroll.resetOffset();

        // Width is capped at 80 mm of display. For example, a 1000-pixel page with a 500-pixel cap
        // gives a 500-pixel column starting 250 pixels right of posX.
        int maxWidth = DisplayFacade.toPixelsFromMm(80.0F);
        int feedbackWidth = Math.min(width, maxWidth);
        int feedbackLeft = posX + (width - feedbackWidth) / 2;
        scroll.setBounds(feedbackLeft, posY, feedbackWidth, height);
    }
}
