package de.a.a.screens;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

/**
 * Tab for Spotify. It holds the PlayerBar and TransportPad components.
 */

public class SpotifyPanel extends BaseTab {
	
	private static d.a.a.a.e log = d.a.a.a.f.a(SpotifyPanel.class);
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
		// super.createContent runs first, so contentPanel exists. The bar is added before the pad.
		super.createContent();		
		
		this.contentPanel.addChild(this.spotifyList = new PlayerBar(this.midlet, "SP", this));		
		this.contentPanel.addChild(this.spotifyPlayer = new TransportPad(this.midlet, "SP", this));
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
