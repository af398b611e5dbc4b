/*
 * Media Center tab under the id MC. Its createContent adds four pages in order (navigation, play,
 * live TV and touch pad) and keeps each one for the getters, which return null until createContent
 * has run.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class MediaCenterScreen extends BaseTab {

	private static Logger log = LoggerFactory.getLogger(MediaCenterScreen.class);
	
	private PadScreen padScreen;

	private NaviScreen naviScreen;

	private LiveTvPage infoScreen;

	private PlayPage menuScreen;

 	public MediaCenterScreen(RemoteMidlet app) {

		// MC is also the prefix of every button id that the navigation and pad pages send.
		super("MC", new LocalizedText("MEDIA CENTER"), "Media Center", app);
	}
	
	@Override
	protected final void createContent() {
		
		super.createContent();
		this.content.addTab(naviScreen = new NaviScreen(app, this));
		this.content.addTab(menuScreen = new PlayPage(app, "MC", this));
		this.content.addTab(infoScreen = new LiveTvPage(app, this));
		this.content.addTab(padScreen = new PadScreen(app, this));
		
	}

	public final NaviScreen getNaviScreen() {
		return naviScreen;
	}

	public final PlayPage getMenuScreen() {
		return menuScreen;
	}
	public final LiveTvPage getInfoScreen() {
		return infoScreen;
	}

	public final PadScreen getPadScreen() {
		return padScreen;
	}
}
