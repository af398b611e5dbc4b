/*
 * Abstract base for help and settings pages. It stores the app and title, uses a dark background,
 * prepares Help and Settings menu items, and adds a HeaderBar showing the title.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import java.util.Vector;

public abstract class HelpSettingsPage extends ContainerPanel
{
    private static Logger log = LoggerFactory.getLogger(HelpSettingsPage.class);

    public RemoteMidlet app = null;

    public HeaderBar header;

    protected EventSink menu = null;

    protected Vector menuItems = new Vector();

    protected LocalizedText title;

    public HelpSettingsPage(LocalizedText title, RemoteMidlet app)
    {
        this.app = app;
        this.title = title;

        background = Theme.bevelDark;

        // Every page starts with these two menu entries; subclasses can add more through
        // menuItems.
        menuItems.addElement(new PlaylistItem("Help", new LocalizedText("Help"), RemoteMidlet.mainScreen));
        menuItems.addElement(new PlaylistItem("Settings", new LocalizedText("Settings"), RemoteMidlet.mainScreen));

        header = new HeaderBar(this, title, this);

        addChild(header);
    }

    @Override
    public boolean handlesKey(int keyCode)
    {
        // Returns false for every key code.
        return false;
    }

    @Override
    public final void setVisibleInOwner(boolean visible)
    {
        // Sets the app's busy state to match the requested visibility, instead of changing
        // visibility itself.
        RemoteMidlet.setBusy(visible);
    }

    public final Vector getMenuItems()
    {
        // Returns the live vector, so changes made by callers affect this page's menu.
        return menuItems;
    }

    public final LocalizedText getTitle()
    {
        return title;
    }
}
