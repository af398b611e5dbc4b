/*
 * Google Music tab screen: createContent adds three sub-panels in tab order (player bar, playlist,
 * transport pad), each given the "GM" key and this menu as owner. The getters hand them out and
 * return null until createContent has run.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class GoogleMusicMenu extends BaseTab
{
	private static Logger log = LoggerFactory.getLogger(GoogleMusicMenu.class);
	private PlayerBar artistPanel;
	private TransportPad trackPanel;
	private PlaylistPanel2 playlistPanel;

	public GoogleMusicMenu(RemoteMidlet app) 
	{
		super("GM", new LocalizedText("GOOGLE MUSIC"), "GoogleMusic", app);
	}

	@Override
	protected final void createContent() 
	{
		super.createContent();
		content.addTab(this.artistPanel = new PlayerBar(this.app, "GM", this));
		this.artistPanel.addFullscreenButton();
		content.addTab(this.playlistPanel = new PlaylistPanel2(this.app, "GM", this));
		content.addTab(this.trackPanel = new TransportPad(this.app, "GM", this));
	}

	public final TransportPad getTrackPanel()
	{
		return this.trackPanel;
	}

	public final PlaylistPanel2 getPlaylistPanel()
	{
		return this.playlistPanel;
	}

	public final PlayerBar getArtistPanel() 
	{
		return this.artistPanel;
	}

}
