/*
 * Tab named "NP" whose menu starts with a close entry; createContent adds a PadPanel and then a
 * NaviPanel as sub-tabs, and getPad returns null until it has run.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class NextPvrTab extends BaseTab
{
	private static Logger log = LoggerFactory.getLogger(NextPvrTab.class);
	private PadPanel pad;
	private NaviPanel navi;
	
	public NextPvrTab(RemoteMidlet owner) 
	{
		super("NP", new LocalizedText("NEXT PVR"), "NextPVR", owner);
	}
	
	@Override
	protected final void createContent()
	{
		super.createContent();
		content.addTab(pad = new PadPanel(app, this));
		content.addTab(navi = new NaviPanel(app, this));
	}
	
	public final PadPanel getPad()
	{
		return pad;
	}
}
