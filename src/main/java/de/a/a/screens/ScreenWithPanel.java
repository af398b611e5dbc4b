package de.a.a.screens;

import de.a.remote.RemoteMidlet;

public class ScreenWithPanel extends DialogPanel
{
	public ScreenWithPanel(RemoteMidlet owner7) 
	{
		super(owner7);
	}
	
	@Override
	protected final void createContentView()
	{
		// The content view is a new, visible HtmlViewPanel.
		contentView = new HtmlViewPanel(this);
		contentView.setVisible(true);
	}
}
