package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

/**
 * Tab for Spotify. It holds the PlayerBar, PlaylistPanel2 and TransportPad components.
 */

public class SpotifyPanel extends BaseTab {
	
	private static Logger log = LoggerFactory.getLogger(SpotifyPanel.class);
	private PlayerBar spotifyList;
	private TransportPad spotifyPlayer;
	private PlaylistPanel2 spotifyInfo;
	
	/**
	 * Creates panel 
	 */
	public SpotifyPanel(RemoteMidlet owner){
		// "SP" is the key shared with both children.
		super("SP", new LocalizedText("SPOTIFY"), "Spotify", owner);
	}
	
	protected final void createContent(){
		// super.createContent runs first, so content exists. The bar is added before the playlist
		// and the pad.
		super.createContent();		
		
		this.content.addTab(this.spotifyList = new PlayerBar(this.app, "SP", this));		
		this.content.addTab(this.spotifyInfo = new PlaylistPanel2(this.app, "SP", this));
		this.content.addTab(this.spotifyPlayer = new TransportPad(this.app, "SP", this));
	}

	/**
	 * @return the spotifyPlayer
	 */
	public final TransportPad getPlayer() {
		return this.spotifyPlayer;
	}

	/**
	 * @return the spotifyInfo
	 */
	public final PlaylistPanel2 getInfo() {
		return this.spotifyInfo;
	}
	
	/**
	 * @return the spotifyList
	 */
	public final PlayerBar getList() {
		return this.spotifyList;
	}
}
