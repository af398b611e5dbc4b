/*
 * Media player tab whose createContent adds three sub-pages under the "MP" prefix, in the tab
 * order PlayerBar, PlaylistPanel2 and TransportPad. The getters return these pages and stay null
 * until createContent has run.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class MediaPlayerPage extends BaseTab {

	private static Logger LOG = LoggerFactory
			.getLogger(MediaPlayerPage.class);

	private PlayerBar mediaList;
	private TransportPad videoList;
	private PlaylistPanel2 infoPanel;


	public MediaPlayerPage(RemoteMidlet midlet) {
		super("MP", new LocalizedText("MEDIA PLAYER"), "Media Player", midlet);
	}

	@Override
	protected final void createContent() {
		super.createContent();

		content.addTab(mediaList = new PlayerBar(app, "MP", this));
	
		content.addTab(infoPanel = new PlaylistPanel2(app, "MP", this));

		content.addTab(videoList = new TransportPad(app, "MP", this));
		mediaList.addFullscreenButton();
	}

	public final TransportPad getVideoList(){
		return videoList;
	}
	public final PlaylistPanel2 getInfoPanel(){
		return infoPanel;
	}
	public final PlayerBar getMediaList(){
		return mediaList;
	}

}
