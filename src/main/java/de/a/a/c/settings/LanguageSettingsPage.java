/*
 * Builds the language tab of the settings. It wraps LanguageListPanel in a FlingContainer so the
 * list can scroll. On each layout it centres that container in a column at most 80 mm wide and as
 * tall as the page. getLanguageList exposes the panel's list for reading or setting the selection.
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

public class LanguageSettingsPage
extends MenuPanel
{

    private static Logger LOG = LoggerFactory.getLogger(LanguageSettingsPage.class);

    RemoteMidlet app;

    SettingsScreen settings;
    LanguageListPanel languagePanel;
    FlingContainer scrollPane;


    public LanguageSettingsPage(RemoteMidlet app, SettingsScreen owner)
    {
        super(owner);
        setTitle("Language");

        this.app = app;
        this.settings       = owner;
        this.helpPage = "help_settings_language";

        languagePanel = new LanguageListPanel(app, this);

        scrollPane = new FlingContainer(this, languagePanel, app);
        scrollPane.setVisible(true);
        addChild((BaseComponent)scrollPane);
    }


    @Override
    public final void layout()
    {
        scrollPane.resetOffset();

        // The column never exceeds the page width, and the leftover space is split evenly. On a
        // 600 px page where 80 mm is 400 px, x is posX + 100.
        int max = DisplayFacade.toPixelsFromMm(80f);
        max = Math.min(width, max);
        int x = posX + (width - max) / 2;

        scrollPane.setBounds(x, posY, max, height);
    }


    public final SelectableList getLanguageList()
    {
        return languagePanel.languageList;
    }
}
