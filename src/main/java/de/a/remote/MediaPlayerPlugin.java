package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.Image;

import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.ListItem;
import de.a.a.screens.MediaPlayerPage;
import de.a.a.screens.ScreenPanel;
import de.a.a.screens.Theme;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import de.bravemex.platform.ImageCache;

import java.util.Vector;

/**
 * Media Player remote plugin. It is responsible to extend the behavior of the
 * MediaPlayerPage and update its buttons and components.
 */

public class MediaPlayerPlugin extends StatusTask {
	/**
	 * Logger.
	 */
	private static Logger LOG = LoggerFactory.getLogger(MediaPlayerPlugin.class);
	// Screens to listen to
	MediaPlayerPage page=null;
	private String title="";
	private String state="";
	private int playlistIndex=-1;
	private int volume=-1;
	private boolean muted=false;
	private int duration=-1;
	private int position=-1;
	private String playlistStatus=null;
	private Vector playlist;
	private Image playIcon;
	private Image pauseIcon;
	private Image stopIcon;

	/**
	 * Constructor connects the plugin to the client (protocol) and MediaPlayerPage (gui).
	 * 
	 * @param client remote client.
	 * @param c MediaPlayerPage.
	 */
	public MediaPlayerPlugin(RemoteMidlet client, MediaPlayerPage c) {
		super(client, "MP", "Media Player", c);
		page=c;
		playlist=new Vector();
		// Icons are 60% of a list row's height, in integer pixels; a 40-pixel row gives (40*6)/10
		// = 24-pixel icons.
		int size=(ListItem.itemHeight*6)/10;
		playIcon = ImageCache.getImage("play", size, Theme.green.getRgb());
		pauseIcon = ImageCache.getImage("pause", size, Theme.yellow.getRgb());
		stopIcon = ImageCache.getImage("stop", size, Theme.red.getRgb());
		// The page receives the plugin only after the playlist and icons are set.
		c.setView(this);
	}

	/**
	 * Updates GUI when data has been changed to update the GUI.
	 * 
	 * @param code indicates what has to be updated.
	 */
	private void updateGui(int code) { 
		// Nothing to update while the screen is not loaded
		if (!page.isLoaded())
			return;
		// Codes: 1 title, 2 position/duration, 3 volume, 4 play state, 5 playlist, 6 mute; any
		// other code does nothing. Each branch catches its own exceptions, so a failing widget is
		// only logged.
		if (code==1) { // title
			try {
				if (title!=null) {
					if (page.getVideoList()!=null) {
						page.getVideoList().getVolumeBar().setText(title);
						page.getVideoList().getVolumeBar().requestRepaint();
					}
					if (page.getMediaList()!=null) {
						page.getMediaList().getProgressBar().setText(title);
						page.getMediaList().getProgressBar().requestRepaint();
					}
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
		else if (code==2) { // duration
			try {
				if (page.getVideoList()!=null) {
					page.getVideoList().getSeekBar().setTimes(position, duration);
					page.getVideoList().getSeekBar().requestRepaint();
					// A zero or negative duration puts the position bar at the start instead of
					// dividing by it. An unknown position (-1) leaves the bar unchanged. Position
					// 30 of duration 120 gives 0.25.
					if (duration<=0) {
						page.getVideoList().getJogWheel().setFraction(0f);
					} else if (position>=0){
						page.getVideoList().getJogWheel().setFraction(((float)position)/duration);
					}
					page.getVideoList().getJogWheel().requestRepaint();
				}

				if (page.getMediaList()!=null) {
					page.getMediaList().getVolumeBar().setTimes(position, duration);
					page.getMediaList().getVolumeBar().requestRepaint();
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
		else if (code==3) { // volume
			try {
				if (page.getMediaList()!=null) {
					page.getMediaList().getTimeLabel().requestRepaint();
				}

				if (page.getVideoList()!=null ) {
					page.getVideoList().getPlayButton().requestRepaint();
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
		else if (code==4) { // play state
			try {
				if (page.getMediaList()!=null) {
					// Only one of Play and Pause is visible. Pause shows only while playing
					// ("PL"); every other state, including the empty state set on disconnect,
					// shows Play.
					if (state.equals("PL")) {
						page.getMediaList().findButton("MP.Pause").pressed
						=page.getMediaList().findButton("MP.Play").pressed;
						page.getMediaList().findButton("MP.Play").setVisible(false);
						page.getMediaList().findButton("MP.Pause").setVisible(true);
						page.getMediaList().findButton("MP.Pause").requestRepaint();
					} else {
						page.getMediaList().findButton("MP.Play").pressed
						=page.getMediaList().findButton("MP.Pause").pressed;
						page.getMediaList().findButton("MP.Play").setVisible(true);
						page.getMediaList().findButton("MP.Pause").setVisible(false);
						page.getMediaList().findButton("MP.Play").requestRepaint();
					}
				}
				// The info panel marks the entry at playlistIndex with the play, pause or stop
				// icon. Any other state sends nothing.
				if (page.getInfoPanel()!=null && state!=null){
					if (state.equals("PL")) {
						page.getInfoPanel().trackList.handleEvent(new
								Message(Message.TYPE_COMMAND, playlistIndex, playIcon));
					} else if (state.equals("PA")) {
						page.getInfoPanel().trackList.handleEvent(new
								Message(Message.TYPE_COMMAND, playlistIndex, pauseIcon));
					} else if (state.equals("SP")) {
						page.getInfoPanel().trackList.handleEvent(new
								Message(Message.TYPE_COMMAND, playlistIndex, stopIcon));
					}
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
		else if (code==5) { // playlist
			try {
				if (page.getInfoPanel()!=null){
					ScreenPanel m=page.getInfoPanel().trackList;
					// The list is rebuilt from scratch: a header, then one row per entry split at
					// the record separator. The end marker is sent only when entries exist. The
					// status line comes last and is null once loading has finished.
					m.handleEvent(new Message(Message.TYPE_HEADER));
					for (int i=0; i<playlist.size(); i++){
						String[] tmp=Text.split((String)playlist.elementAt(i), '\u001e');
						m.handleEvent(new Message(Message.TYPE_LIST, tmp));
					}
					if (playlist.size()>0){
						page.getInfoPanel().trackList.handleEvent(new Message(Message.TYPE_END));
					}
					page.getInfoPanel().trackList.handleEvent(new
							Message(Message.TYPE_MESSAGE, playlistStatus));
					page.getInfoPanel().trackList.requestRepaint();
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
		else if (code==6) { // mute
			try {
				if (page.getMediaList()!=null) {
					page.getMediaList().getTimeLabel().muted = muted;
					page.getMediaList().getTimeLabel().requestRepaint();
				}
				if (page.getVideoList()!=null) {
					page.getVideoList().getPlayButton().muted = muted;
					page.getVideoList().getPlayButton().requestRepaint();
				}
			}
			catch (Exception ex){
				LOG.error("updateGui("+code+"): error", ex);
			}
		}
	}

	/**
	 * Clears the playlist and refreshes its view.
	 */
	private void refreshListener(){
		// Clearing is followed by a redraw, so the panel shows the empty list at once.
		playlist.removeAllElements();
		updateGui(5);
	}

	/**
	 * Repaints the given page and refreshes all GUI parts.
	 * 
	 * @param pot current page.
	 */
	@Override
	public final void handle(HelpSettingsPage pot) {
		// State (4) runs after the playlist (5) so the current-entry icon lands on the freshly
		// rebuilt list.
		pot.requestRepaint();
		// Title
		updateGui(1);
		// Pos/dur
		updateGui(2);
		// Volume
		updateGui(3);
		// Playlist
		updateGui(5);
		// state/playlist position
		updateGui(4);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param t title of app/album.
	 */
	@Override
	public final void setTitle(String t) {
		title=MessageRouter.splitTrackName(t);
		updateGui(1);
	}

	/**
	 * Listener called from protocol parser.
	 *
	 * @param connected indicates if connecting or disconnecting.
	 */
	@Override
	public final void onConnectionChanged(boolean connected){
		super.onConnectionChanged(connected);
		if (!connected){
			// Each setter stores the unknown value and repaints its own part. "-1" is not "1", so
			// mute turns off, and the playlist index becomes -1.
			setState("");
			setTitle("<not connected>");
			setPosition("-1");
			setDuration("-1");
			setVolume("-1");
			setMuted("-1");
			setPlaylistPosition("-1");
			refreshListener();
		}
	}

	/**
	 * Listener called from protocol parser.
	 *
	 * @param l line for parsing.
	 */
	public final void setPlaylist(String l) {
		// Protocol lines: a start marker clears the list and shows a localized loading text. An
		// end marker removes that text, redraws the list and marks the current entry. Any other
		// line is an entry.
		if (l.equals("___START_OF_PLAYLIST___")){
			playlistStatus=Localizer.translate("loading...");
			refreshListener();
		}
		else if (l.equals("___END_OF_PLAYLIST___")){
			playlistStatus=null;
			updateGui(5);
			updateGui(4);
		}
		else {
			try {
				// the index follows the last record separator
				String s=l.substring(l.lastIndexOf('\u001e')+1);
				int i=Integer.parseInt(s);
				// Index 0 begins a new listing, so earlier entries are discarded first.
				if (i==0) { // start of playlist, new entry
					refreshListener();
				}
				// Entries are expected in order from 0, because insertElementAt needs an index no
				// larger than the current size. The list is not redrawn per entry, only at the end
				// marker.
				playlist.insertElementAt(l, i);
			}
			catch (NumberFormatException ex){
				LOG.warn("setPlaylist('"+l+"'): ", ex);
			}
		}
	}

	/**
	 * Listener called from protocol parser.
	 *
	 * @param p playlist position.
	 */
	public final  void setPlaylistPosition(String p) {
		// A null or unparsable position keeps the previous index; the state is redrawn either way.
		if (p!=null) {
			try {
				playlistIndex=Integer.parseInt(p);
			}
			catch (NumberFormatException ex){
				LOG.warn("setPlaylistPosition('"+p+"'): ", ex);
			}
		}
		updateGui(4);
	}

	/**
	 * Implementation of interface. Used by volume control to control the
	 * current volume.
	 * 
	 * @return current volume value.
	 */
	@Override
	public final int getLevel() {
		return volume;
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param v new volume value.
	 */
	public final void setVolume(String v) {
		try {
			// An unparsable volume becomes -1, the same value used for unknown.
			volume=Integer.parseInt(v);
		} catch (NumberFormatException e) {
			volume=-1;
		}
		updateGui(3);
	}

	/**
	 * Implementation of interface. Used by volume control to control the
	 * maximum volume.
	 * 
	 * @return max volume.
	 */
	@Override
	public final int getMaxLevel() {
		// Volume levels run from 0 to 100.
		return 100;
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param m mute value.
	 */
	public final void setMuted(String m) {
		// Only exactly "1" means muted; null, "0" or "-1" unmute.
		if (m!=null && m.equals("1"))
			muted=true;
		else
			muted=false;
		updateGui(6);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param l duration.
	 */
	public final void setDuration(String l) {
		try {
			duration=Integer.parseInt(l);
		} catch (NumberFormatException e) {
			duration=-1;
		}
		updateGui(2);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param l position.
	 */
	public final void setPosition(String l) {
		try {
			position=Integer.parseInt(l);
		} catch (NumberFormatException e) {
			position=-1;
		}
		updateGui(2);
	}

	/**
	 * Listener called from protocol parser.
	 * 
	 * @param s state.
	 */
	public final void setState(String s) {
		// The GUI recognises "PL", "PA" and "SP"; any other value, including "", is treated as not
		// playing.
		state=s;
		updateGui(4);
	}

}
