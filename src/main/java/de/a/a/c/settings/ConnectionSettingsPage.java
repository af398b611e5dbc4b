/*
 * Shows the PC list tab of the settings. The constructor wraps a PcListScreen in a FlingContainer,
 * and layout centres that container in a column at most 100 mm wide. getConnectionList hands out
 * the list held inside PcListScreen.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.SelectableList;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.DisplayFacade;

public class ConnectionSettingsPage
extends MenuPanel
{

    private static Logger LOG = LoggerFactory.getLogger(ConnectionSettingsPage.class);

    RemoteMidlet app;

    SettingsScreen settings;

    PcListScreen pcListScreen;
    FlingContainer scrollPane;


    public ConnectionSettingsPage(RemoteMidlet app, SettingsScreen owner)
    {
        super(owner);
        setTitle("Connection");

        this.app = app;
        this.settings       = owner;
        this.helpPage = "help_settings_connection";

        pcListScreen = new PcListScreen(app, this);

        scrollPane = new FlingContainer(this, pcListScreen, app);
        scrollPane.setVisible(true);
        addChild((BaseComponent)scrollPane);
    }


    @Override
    public final void layout()
    {
        scrollPane.resetOffset();
        // The column is clamped to the page. If 100 mm is 600 px and the page is 480 px wide, max
        // is 480 and x is posX. On an 800 px page, max is 600 and x is posX + 100.
        int max = DisplayFacade.toPixelsFromMm(100f);
        max = Math.min(width, max);
        int x = posX + (width - max) / 2;

        if (!scrollPane.setBounds(x, posY, max, height)) {
            scrollPane.layout();
        }
    }


    public final SelectableList getConnectionList()
    {
        return pcListScreen.bottomBar;
    }
}
