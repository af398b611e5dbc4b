/*
 * Info screen that builds its pages as tabs when it loads: about, feedback only on some platforms,
 * then credits. It receives the feedback panel's button commands and maps them to store or help
 * actions, and closes on the back key.
 */
package de.talrolor.remote.screens.info;

import de.bravemex.android.ContentView;
import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.LoadablePanel;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.PlatformFacade;

/**
 * Info screen with about, feedback and credits
 */
public class InfoScreen extends LoadablePanel implements CommandReceiver {
    private static Logger log = LoggerFactory.getLogger(InfoScreen.class);

    private AboutPage aboutPage;
    private CreditsPage creditsPage;
    private FeedbackPage feedbackPage;

    public InfoScreen(RemoteMidlet midlet) {
        super(new LocalizedText("INFO"), midlet);
        // Drops the first entry of the inherited menu items for this screen.
        menuItems.removeElementAt(0);
    }

    @Override
    public final boolean handlesKey(int keyCode) {
        switch (keyCode) {
            case ContentView.KEY_BACK:
                // Back is consumed here and turned into the close action; every other key returns
                // false.
                app.handleAction("Info.Close");
                return true;

            default:
                return false;
        }
    }

    @Override
    public final boolean handleEvent(String eventName, Object param) {
        return true;
    }

    @Override
    public final boolean onCommand(String cmd) {
        if (cmd.equals("Rate")) {
            RemoteMidlet.openAppStore();
        } else if (cmd.equals("Help&Feedback")) {
            RemoteMidlet.openHelpFeedback();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public final void setVisible(boolean visible) {
        // Loading starts on every visibility change, hiding included, before the parent applies
        // the new visibility.
        startLoading();
        super.setVisible(visible);
    }

    @Override
    protected final void createContent() {
        if (log.isDebugEnabled()) {
            // The start time is recorded only when debug logging is on.
            timestamp = System.currentTimeMillis();
        }

        super.createContent();

        // The order of the addTab calls sets the page order: about, the optional feedback page,
        // then credits.
        content.addTab(aboutPage = new AboutPage(app, this));
        // the feedback page is shown only on platform 3 outside vendor 1
        if (PlatformFacade.getPlatformType() == 3 &&
                PlatformFacade.getVendorCode() != 1) {
            content.addTab(feedbackPage = new FeedbackPage(app, this));
        }
        content.addTab(creditsPage = new CreditsPage(app, this));

        log.isDebugEnabled();
    }
}
