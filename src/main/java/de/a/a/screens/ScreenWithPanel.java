package de.a.a.screens;

import de.a.remote.RemoteMidlet;

public class ScreenWithPanel extends DialogPanel
{
	public ScreenWithPanel(RemoteMidlet owner7) 
	{
		super(owner7);
	}
	
	@Override
	protected final void onListChanged()
	{
		// Each list change replaces the content view with a new, visible HtmlViewPanel.
		contentView = new HtmlViewPanel(this);
		contentView.setVisible(true);
	}
}
