/*
 * Base for top-level tabs: stores a name, optionally puts a close entry first in the menu items,
 * and lets a StatusTask serve as both view and menu. It remembers the selected sub-tab in
 * preferences under the title key plus "_Tab". Every setVisible call, showing or hiding, first
 * starts loading and then passes the flag on.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.a.remote.StatusTask;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.Preferences;

public abstract class BaseTab extends LoadablePanel
{
    private static Logger log = LoggerFactory.getLogger(BaseTab.class);
    protected StatusTask view = null;
    protected String name;

    public BaseTab(final String name2, final LocalizedText title, final String button, final RemoteMidlet owner2)
    {
    	super(title, owner2);
    	app = owner2;
        name = name2;
        // When a button label is given, a close entry named name + ".close" is placed at the front
        // of the menu items.
        if (button != null)
        	menuItems.insertElementAt(new PlaylistItem(name + ".close", new LocalizedText("Close " + button), RemoteMidlet.mainScreen), 0);
    }
    
	public final void setView(final StatusTask view2) 
	{ 
		view = view2; 
		// The same object becomes the menu, so setView(null) also clears the menu.
		menu = view; 
	}
	
	public final void saveActiveTab()
	{
		if (content != null)
		{
			final MenuPanel current = content.getSelectedTab();
			if (current != null)
				Preferences.putString(title.getKey() + "_Tab", current.getSubtitle());
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		startLoading();
		super.setVisible(visible);
	}

	public StatusTask getView()
	{
		return view;
	}

	public final String getName()
	{
		return name;
	}
}
