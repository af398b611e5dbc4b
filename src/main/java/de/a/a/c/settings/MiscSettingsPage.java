/*
 * Builds the misc tab of the settings. It wraps MiscOptionsPanel in a FlingContainer and centres
 * it in a column at most 80 mm wide on each layout. Getters expose the panel's widgets so the
 * settings controller can read and fill them.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.SelectableList;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.DisplayFacade;

public class MiscSettingsPage
extends MenuPanel
{

    private static Logger LOG = LoggerFactory.getLogger(MiscSettingsPage.class);

    RemoteMidlet app;

    SettingsScreen settings;
    MiscOptionsPanel miscPanel;
    FlingContainer scrollPane;


    public MiscSettingsPage(RemoteMidlet app, SettingsScreen owner)
    {
        super(owner);
        setTitle("Misc");

        this.app = app;
        this.settings       = owner;
        this.helpPage = "help_settings_misc";

        miscPanel = new MiscOptionsPanel(app, this);

        scrollPane = new FlingContainer(this, miscPanel, app);
        scrollPane.setVisible(true);
        addChild((BaseComponent)scrollPane);
    }


    @Override
    public final void layout()
    {
        scrollPane.resetOffset();
        int max = DisplayFacade.toPixelsFromMm(80f);
        max = Math.min(width, max);
        int x = posX + (width - max) / 2;

        scrollPane.setBounds(x, posY, max, height);
    }


    public final SelectableList getKeyboardLayoutList()
    {
        return miscPanel.keyboardLayoutSelector;
    }


    /**
     * Returns null except where PlatformFacade.getPlatformType() is 3, since MiscOptionsPanel
     * creates this box only there.
     */
    public final LabeledCheckBox getExitBox()
    {
        return miscPanel.allowExitCheckbox;
    }


    /**
     * Returns null where the platform type is 3, so callers must check before use.
     */
    public final LabeledCheckBox getBetaNotificationsBox()
    {
        return miscPanel.receiveBetaCheckbox;
    }


    public final LabeledCheckBox getAdvancedOptionsBox()
    {
        return miscPanel.showAdvancedCheckbox;
    }


    public final LabeledCheckBox getDisableSwipeBox()
    {
        return miscPanel.disableSwipeCheckbox;
    }


    /**
     * Returns null where PlatformFacade.isPlatformTwo() holds.
     */
    public final LabeledCheckBox getStayConnectedBox()
    {
        return miscPanel.stayConnectedCheckbox;
    }
}
