/*
 * Receives text messages of the form "CODE.COMMAND=payload" from the connected PC, optionally with
 * binary data, and routes each to one of the per-application handler objects that the constructor
 * builds from screens on the main screen. handleMessage splits each message. "RN" updates the
 * running state of any known app. "SY" and "TI" go to handleSystemMessage, and other codes go to
 * their app's setters. notifyConnectionStatus passes connection changes to the settings menu and
 * the handlers. handleAppState turns a user's choice of app into a screen switch, a program start
 * or a notice. The icon-height send and the SV.PC and SV.CO commands use the ConnectionManager
 * stored by setListener.
 */
package de.a.remote;

import app.logging.Level;
import app.logging.Logger;
import app.logging.LoggerFactory;

import de.valleria.ConnectionManager;
import de.a.a.screens.ConnectingScreen;
import de.a.a.screens.GoogleMusicMenu;
import de.a.a.screens.HomeCinemaPage;
import de.a.a.screens.ITunesSource;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MediaCenterScreen;
import de.a.a.screens.MediaPlayerPage;
import de.a.a.screens.NextPvrTab;
import de.a.a.screens.PowerPointPanel;
import de.a.a.screens.SpotifyPanel;
import de.a.a.screens.VlcPanel;
import de.a.a.screens.WinampPanel;
import de.a.a.screens.YouTubePanel;
import de.a.a.screens.ZoomPlayerPanel;
import de.a.a.c.desktop.Desktop;
import de.a.a.c.desktop.SystemPanel;
import de.a.a.c.settings.SettingsScreen;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import de.bravemex.platform.PlatformFacade;

import java.util.Vector;

public class MessageRouter {
    public static Logger logger = LoggerFactory.getLogger(MessageRouter.class);
    /**
     * Appended to a handler's displayName in the dialog that handleAppState shows when that
     * handler's value is 2.
     */
    public static String notInstalledSuffix = " not controllable with Demo.";
    
    /**
     * Shown as the second entry of the dialog lists built in handleAppState (value 2) and for
     * SV.DM.
     */
    public static String demoNotice = "To dispose limitations get the Full Version at vendor.example!";
    
    /**
     * Stays null until setListener is called; notifyConnectionStatus and the SV.PC and SV.CO
     * commands read it.
     */
    ConnectionManager listener;
    
    /**
     * Passed to every handler built in the constructor and used by shutdown.
     */
    RemoteMidlet controller;
    WinampPlugin winamp;
    ZoomPlayerTask zoomPlayer;
    SystemModule system;
    HomeCinemaModule homeCinema;
    VlcPlayerModule vlcPlayer;
    PowerPointPlugin powerPoint;
    MediaCenterModule mediaCenter;
    MediaPlayerPlugin mediaPlayer;
    ITunesModule iTunes;
    SpotifyPlugin spotify;
    NextPvrPlugin nowPlaying;
    YouTubePlugin youTube;
    GoogleMusicModule googleMusic;
    MenuModule settings;
    
    boolean started;

    /**
     * Each handler is paired with the screen that RemoteMidlet.mainScreen finds for its class, so
     * mainScreen must already hold those screens. The system handler takes two screens,
     * SystemPanel and Desktop. The preferences session is set to the settings screen just before
     * the MenuModule is created.
     */
    public MessageRouter(RemoteMidlet controller) {
	this.controller = controller;
	
	winamp = new WinampPlugin(controller, (WinampPanel) RemoteMidlet.mainScreen.findScreen(WinampPanel.class));
	zoomPlayer = new ZoomPlayerTask(controller, (ZoomPlayerPanel) RemoteMidlet.mainScreen.findScreen(ZoomPlayerPanel.class));
	system = new SystemModule(controller, (SystemPanel) RemoteMidlet.mainScreen.findScreen(SystemPanel.class), (Desktop) RemoteMidlet.mainScreen.findScreen(Desktop.class));
	homeCinema = new HomeCinemaModule(controller, (HomeCinemaPage) RemoteMidlet.mainScreen.findScreen(HomeCinemaPage.class));
	vlcPlayer = new VlcPlayerModule(controller, (VlcPanel) RemoteMidlet.mainScreen.findScreen(VlcPanel.class));
	powerPoint = new PowerPointPlugin(controller, (PowerPointPanel) RemoteMidlet.mainScreen.findScreen(PowerPointPanel.class));
	mediaCenter = new MediaCenterModule(controller, (MediaCenterScreen) RemoteMidlet.mainScreen.findScreen(MediaCenterScreen.class));
	mediaPlayer = new MediaPlayerPlugin(controller, (MediaPlayerPage) RemoteMidlet.mainScreen.findScreen(MediaPlayerPage.class));
	iTunes = new ITunesModule(controller, (ITunesSource) RemoteMidlet.mainScreen.findScreen(ITunesSource.class));
	spotify = new SpotifyPlugin(controller, (SpotifyPanel) RemoteMidlet.mainScreen.findScreen(SpotifyPanel.class));
	nowPlaying = new NextPvrPlugin(controller, (NextPvrTab) RemoteMidlet.mainScreen.findScreen(NextPvrTab.class));
	youTube = new YouTubePlugin(controller, (YouTubePanel) RemoteMidlet.mainScreen.findScreen(YouTubePanel.class));
	googleMusic = new GoogleMusicModule(controller, (GoogleMusicMenu) RemoteMidlet.mainScreen.findScreen(GoogleMusicMenu.class));
	RemoteMidlet.preferences.setSession((SettingsScreen) RemoteMidlet.mainScreen.findScreen(SettingsScreen.class));
	settings = new MenuModule(controller, (ConnectingScreen) RemoteMidlet.mainScreen.findScreen(ConnectingScreen.class));
	
	started = false;
    }
    
    /**
     * Runs two separate if-chains: the first covers volume, file, key, desktop-image and INFO
     * commands, and the second covers the timer codes TS, TU, TP and TE. The two chains share no
     * code, so at most one branch runs for a given command.
     */
    private void handleSystemMessage(String command, String message, byte[] data) {
	if (this.system == null)
	    logger.error("handleSystemMessage(): systemManager == null");

	if (command.equals("VO"))
	{
	    // Volume goes to the system handler and, when present, also to the NextPvr handler.
	    system.setLevel(message);
	    if (nowPlaying != null)
		nowPlaying.setVolume(message);
	}
	else if (command.equals("MU"))
	{
	    system.setEnabled(message);
	}
	else if (command.equals("FW"))
	{
	    this.system.setDetails(message);
	} else if (command.equals("FL")) {
	    system.setFileIcon(message);
	} else if (command.equals("OL")) {
	    system.addOpenWithEntry(message);
	} else if (command.equals("OI")) {
	    this.system.addOpenWithIcon(data);
	} else if (command.equals("FT")) {
	    this.system.setFileName(message);
	} else if (command.equals("KP")) // Key pressed: key, flag
	{
	    try {
		// The payload is "key,flag": "A,1" gives key "A" with numpad true, and any flag other than
		// "1" (case-insensitive) gives false. A payload without a comma throws on index 1, and the
		// catch below logs it.
		Text[] splitTokens = new Text(message).split(',');
		boolean numpad = splitTokens[1].equalsIgnoreCase("1");
		system.onKeyPressed(splitTokens[0].toString(), numpad);
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	} else if (command.equals("FI")) // File icon: ID in "message", icon data in "data"
	{
	    try {
		// The payload is the numeric icon id; a non-numeric id throws NumberFormatException, which
		// is logged and ignored.
		FileIcons.setFileIcon(Integer.valueOf(message), data);
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	}else if (command.equals("FS"))
	{
	    try {
		 // The payload holds several records, which splitRecords turns into the array that becomes
		 // the file details.
		 String[] files = new Text(message).splitRecords();
		
		system.showFileDetails(files);
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	} else if (command.equals("FM")) {
	    this.system.setStatus(message, true);
	} else if (command.equals("DI")) // Desktop Image: width, height, quality,
	// data in "data"
	{
	    try {
		// Payload "320,240,0.75" gives width 320, height 240 and quality 0.75, which are handed
		// with the image bytes to the system handler's image thread. Fewer than three fields, or
		// non-numeric fields, are only logged.
		Text[] splitTokens = new Text(message).split(',');
		int width     = Integer.parseInt(splitTokens[0].toString());
		int height    = Integer.parseInt(splitTokens[1].toString());
		float quality = Float.parseFloat(splitTokens[2].toString());
		system.imageThread.submitFrame(data, width, height, quality);
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	} else if (command.equals("D2")) // Values are parsed but not used
	{
	    try {
		Text[] splitTokens = new Text(message).split(',');
		Integer.parseInt(splitTokens[0].toString());
		Integer.parseInt(splitTokens[1].toString());
		Float.parseFloat(splitTokens[2].toString());
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	} else if (command.equals("DS")) // Values are parsed but not used
	{
	    try {
		Text[] splitTokens = new Text(message).split(',');
		Integer.parseInt(splitTokens[0].toString());
		Integer.parseInt(splitTokens[1].toString());
		Integer.parseInt(splitTokens[2].toString());
		Integer.parseInt(splitTokens[3].toString());
	    } catch (Exception e) {
		logger.warn("handleSystemMessage('" + command + "', '" + message + "')", e);
	    }
	}
	else if (command.equals("NZ")) // Reset the desktop zoom.
	{
	    system.imageThread.resetZoom();
	}
	else if (command.equals("IN")) // INFO Update.
	{
	    // SY and DT are always reported. Other codes are added only when their handler's
	    // getValue() returns 1 or 2, the same values handleAppState treats as startable or
	    // demo; any other value there gives "not installed".
	    Vector to_status = new Vector();

	    to_status.addElement("SY");
	    to_status.addElement("DT");

	    // Payload "WP=1;VP=0": WP's handler takes "1" and, if getValue then reports 1, WP is
	    // added. VP's value 0 is not added, giving [SY, DT, WP]. Entries without exactly one '='
	    // or with a code that getAppHandler does not know are skipped. An entry for SY or DT adds
	    // that code a second time.
	    String[] tokens = Text.split(message, ';');
	    for (int i = 0; i < tokens.length; i++) {
		String[] token = Text.split(tokens[i], '=');
		if (token.length == 2) {
		    StatusTask app_listener = getAppHandler(token[0]);
		    if (app_listener != null) {
			app_listener.setValue(token[1]);
			
			if(app_listener.getValue() == 1 || app_listener.getValue() == 2) to_status.addElement(token[0]);
		    }
		}
	    }

	    // Replaces the settings menu items with the collected codes.
	    settings.setMenuItems(to_status);
	}
	
	
	// Timer commands
	if (command.equals("TS"))
	{
	    system.setTimer(message);
	} else if (command.equals("TU"))
	{
	    system.startTimer(message);
	} else if (command.equals("TP"))
	{
	    system.clearTimer();
	} else if (command.equals("TE")) // Timer elapsed
	{
	    // Sets the timer to zero and clears it before telling the user. The payload itself is
	    // passed through Localizer.translate as well as the fixed label.
	    system.startTimer("0:0:0");
	    system.clearTimer();

	    RemoteMidlet.mainScreen.showMessage(
		    2,
		    "timer",
		    Localizer.translate("Timer elapsed") + ": "
			    + Localizer.translate(message));
	}
    }
    
    /**
     * Maps two-letter app codes to display names; any other code, including SY, DT and NP, yields
     * "<APP NOT DEFINED>". handleMessage uses it only in the RN failure notices.
     */
    public static String getAppName(String app) {
	return (app.equals("WP") ? "Winamp" : (app.equals("ZP") ? "Zoom Player" : (app.equals("HC") ? "Home Cinema" : (app.equals("VP") ? "VLC Player" : (app.equals("PP") ? "PowerPoint" : (app.equals("MC") ? "Media Center" : (app.equals("MP") ? "Media Player" : (app.equals("IT") ? "iTunes" : (app.equals("SP") ? "Spotify" : (app.equals("YT") ? "YouTube" : (app.equals("GM") ? "GoogleMusic" : "<APP NOT DEFINED>")))))))))));
    }
    
    /*
     * Splits a track name into two lines at a separator near its middle.
     */
    public static String splitTrackName(String track) {
    	// Holds exactly two lines, which are always joined with one "\n", so the result has
    	// exactly one newline.
    	String[] lines = new String[]{"",""};
    	
            if(track.startsWith("(") && track.endsWith(")")) {
                // A title wrapped in parentheses, "(Song)", is reduced to "Song" before the split.
                track = track.substring(1, track.length() - 1);
            }

            Text t = new Text(track);
            
            
            // The cut point is searched around the midpoint; the integer division makes a
            // 13-character title give midpoint 6.
            int middle = t.length() / 2;
            int length = t.length();

            // look backwards, from the middle to the begining
            
            int backFirstPart = t.lastIndexOf(" -", middle);
            // -1 marks "no backward cut". With -1, the distance middle - (-1) is larger than any
            // real candidate's, so the first separator found below replaces it.
            if (backFirstPart < 0 || middle - backFirstPart >= middle + 1) backFirstPart = -1;
            
            {
	            int b1 = t.lastIndexOf(" (", middle);
	            // Each separator " (", ", " and "_" replaces the current backward cut only if it
	            // lies strictly nearer the midpoint, so the nearest one at or before the midpoint
	            // wins.
	            if (b1 >= 0 && (middle - b1 < middle - backFirstPart)) backFirstPart = b1;
            }
            
            {
	            int b1 = t.lastIndexOf(", ", middle);
	            if (b1 >= 0 && (middle - b1 < middle - backFirstPart)) backFirstPart = b1;
            }

            {
	            int b1 = t.lastIndexOf("_", middle);
	            if (b1 >= 0 && (middle - b1 < middle - backFirstPart)) backFirstPart = b1;
            }

            // look forward, from the middle to the end

            int front = length;
            
            {
	            int b1 = t.indexOf(" -", middle);
	            if (b1 >= 0 && (b1 - middle < front - middle)) front = b1;
            }
            
            {
	            int b1 = t.indexOf(" (", middle);
	            if (b1 >= 0	&& (b1 - middle < front - middle)) front = b1;
            }
            
            {
            int b1 = t.indexOf(", ", middle);
            if (b1 >= 0 && (b1 - middle < front - middle)) front = b1;
            }
            
            {
	            int b1 = t.indexOf("_", middle);
	            if (b1 >= 0 && (b1 - middle < front - middle)) front = b1;
            }
        	
            // Take the nearer of the backward and forward cut points; -1 means no cut.
            if(backFirstPart >= 0) {
            	// Ties go to the backward cut. Example "Song, Artist": the midpoint is 6, the
            	// backward ", " is at 4 and no forward separator exists, so the cut is at 4.
            	if(front >= t.length() || front - middle >= middle - backFirstPart) {
            		middle = backFirstPart;
            	} else {
            		middle = front;
            	}
            } else if(front < t.length()) {
            	middle = front;
            } else {
            	middle = -1;
            }
         
            if(middle >= 0) {
            // One character is dropped at the cut and both halves are trimmed. "Song, Artist"
            // becomes "Song" and "Artist". For "Artist - Song" (cut at 6), the dash of " -" stays,
            // giving "Artist" and "- Song".
            String firstLine = t.substring(0, middle).trim().toString();
            String secondLine = t.substring(middle+1).trim().toString();
            lines[0] = firstLine;
            lines[1] = secondLine;
        } else {
            // With no separator the whole trimmed title is the first line and the second is empty,
            // so "Hello" returns "Hello\n".
            lines[0] = t.trim().toString();
            lines[1] = "";
        }
         
        String rv = "";
     
	for (int i = 0; i < lines.length; i++) {
	    if (i != 0)
		rv += "\n";
	    rv += lines[i];
	}
     
        return rv;
    }
    
    /**
     * SY and DT both resolve to the single system handler, and NP resolves to the NextPvr handler;
     * any other code returns null, which callers must handle.
     */
    private StatusTask getAppHandler(String app) {
	if (app.equals("SY"))
	    return system;
	if (app.equals("DT"))
	    return system;
	if (app.equals("WP"))
	    return winamp;
	if (app.equals("ZP"))
	    return zoomPlayer;
	if (app.equals("HC"))
	    return homeCinema;
	if (app.equals("VP"))
	    return vlcPlayer;
	if (app.equals("PP"))
	    return powerPoint;
	if (app.equals("MC"))
	    return mediaCenter;
	if (app.equals("MP"))
	    return mediaPlayer;
	if (app.equals("IT"))
	    return iTunes;
	if (app.equals("SP"))
	    return spotify;
	if (app.equals("NP"))
	    return nowPlaying;
	if (app.equals("YT"))
	    return youTube;
	if (app.equals("GM"))
	    return googleMusic;
	return null;
    }
    
    /**
     * Only asks the controller to return to its main screen; the handlers and listener are left as
     * they are.
     */
    public final void shutdown() {
	this.controller.returnToMainScreen();
    }
    
    /**
     * Synchronized so connection changes are applied one at a time. The settings menu always
     * receives the status and parameters first. Status 1 marks SY and DT running and notifies nine
     * handlers. Status 2 marks eight codes stopped (DT is not among them) and notifies the same
     * handlers. Other values only reach settings.setItems. The iTunes, Spotify, NextPvr and
     * GoogleMusic handlers are not notified in either case. Exceptions are logged, not rethrown.
     */
    public final synchronized void notifyConnectionStatus(int status, String[] parameters, String[] values) {
	try {
	    settings.setItems(status, parameters, values);

	    if (status == 1) {
		if (listener != null) {
		    // Skipped while no listener has been set through setListener. The value is 1.2 times
		    // fontNormal.getHeight(), truncated to int: 15 gives 18.
		    listener.sendPlain("SY.IconHeight=" + (int) (MainScreen.fontNormal.getHeight() * 1.2f));
		}

		settings.setRunning("SY", true);
		settings.setRunning("DT", true);

		winamp.onConnectionChanged(true);
		zoomPlayer.onConnectionChanged(true);
		homeCinema.onConnectionChanged(true);
		vlcPlayer.onConnectionChanged(true);
		powerPoint.onConnectionChanged(true);
		mediaCenter.onConnectionChanged(true);
		mediaPlayer.onConnectionChanged(true);
		youTube.onConnectionChanged(true);
		system.onConnectionChanged(true);
		
		PlatformFacade.resetCanvasState();
	    } else if (status == 2) {
		settings.setRunning("WP", false);
		settings.setRunning("ZP", false);
		settings.setRunning("HC", false);
		settings.setRunning("VP", false);
		settings.setRunning("MC", false);
		settings.setRunning("MP", false);
		settings.setRunning("PP", false);
		settings.setRunning("SY", false);

		winamp.onConnectionChanged(false);
		system.onConnectionChanged(false);
		zoomPlayer.onConnectionChanged(false);
		homeCinema.onConnectionChanged(false);
		vlcPlayer.onConnectionChanged(false);
		powerPoint.onConnectionChanged(false);
		mediaCenter.onConnectionChanged(false);
		mediaPlayer.onConnectionChanged(false);
		youTube.onConnectionChanged(false);
	    }
	} catch (Exception e) {
	    logger.error("notifyConnectionStatus(" + status + "): error", e);
	}
    }
    
    /**
     * Must be called before connection status 1 for the icon height to be sent, and before SV.PC
     * or SV.CO messages arrive.
     */
    public final void setListener(ConnectionManager listener) {
	this.listener = listener;
    }
    
    /**
     * The input is an app code followed by a keyword, so "VPOpenRight" gives app "VP" and right
     * screen (code 1). Keywords are tried in the order Running, Closed, OpenLeft, OpenRight, and
     * the first one found decides; the first three choose the left screen (code 0). Input with no
     * keyword does nothing. The prefix must be a code that getAppHandler knows, because its
     * handler is used without a null check.
     */
    public final void handleAppState(String s) {
	int index;
	boolean leftScreen;

	if ((index = s.indexOf("Running")) != -1)
	    leftScreen = true;
	else if ((index = s.indexOf("Closed")) != -1)
	    leftScreen = true;
	else if ((index = s.indexOf("OpenLeft")) != -1)
	    leftScreen = true;
	else if ((index = s.indexOf("OpenRight")) != -1)
	    leftScreen = false;
	else
	    leftScreen = false;

	if (index >= 0) {
	    if (ConnectionManager.isConnected()) {
		String app = s.substring(0, index);
		StatusTask appListener = getAppHandler(app);
		// An active app only gets its screen shown. Value 1 starts the program unless Media Player
		// and Media Center would run together. Value 2 shows the demo dialog, and any other value
		// reports the app as not installed.
		if (appListener.isActive())
		    RemoteMidlet.mainScreen.showScreenByCode(leftScreen?0:1, app);
		else if (appListener.getValue() == 1) {
		    if (app.equals("MP") && mediaCenter.isActive()) {
			RemoteMidlet.mainScreen.showMessage(
				2, "MP.notstarting",
				"Close Media Center before starting Media Player!"
			);
		    } else if (app.equals("MC") && mediaPlayer.isActive()) {
			RemoteMidlet.mainScreen.showMessage(
				2, "MC.notstarting",
				"Close Media Player before starting Media Center!"
			);
		    } else {
			appListener.startProgram();
			RemoteMidlet.mainScreen.showScreenByCode(leftScreen?0:1, app);
		    }
		} else if (appListener.getValue() == 2) {
		    // Builds a two-line dialog: the app's display name with notInstalledSuffix, followed
		    // by demoNotice.
		    String senderMsg = appListener.displayName + notInstalledSuffix;
		    String[] messages = new String[] { senderMsg, demoNotice };
		    RemoteMidlet.mainScreen.showDialogList("InstalledDemo", messages);
		} else
		    RemoteMidlet.mainScreen.showMessage(
			    2,
			    "NotInstalled",
			    appListener.displayName + " not installed on connected PC!");
	    } else
		RemoteMidlet.mainScreen.showMessage(
			2, "NotConnected", "Not connected!");
	}
    }
    
    /**
     * Null, empty and "HB" messages are dropped before parsing. Any exception from parsing or from
     * a handler is caught at the end and logged with the parts parsed so far.
     */
    public final void handleMessage(String message, byte[] buf) {
	if (message == null || message.equals("") || message.equals("HB")) {
	    return;
	}
	String appCode = "";
	String appCommand = "";
	String appMessage = "";
	try {
	    // "WP.VO=50" splits into code "WP", command "VO" and payload "50". Without '=', the
	    // command is the rest of the message, for example "SY.NZ", and the payload stays "".
	    int pos = message.indexOf(".");
	    if (pos >= 0) {
		appCode = message.substring(0, pos);
		int pos1 = message.indexOf("=");
		if (pos1 >= 0) {
		    appCommand = message.substring(pos + 1, pos1);
		    appMessage = message.substring(pos1 + 1);
		} else {
		    appCommand = message.substring(pos + 1);
		}

		// Checked before the app code, so "RN" works for every code known to getAppHandler.
		// "MP.RN=3" applies state 3. If MP is then inactive and its screen is visible, the menu is
		// shown along with "Starting Media Player failed!". State 5 reports a connection failure
		// instead, and unknown codes are ignored.
		if (appCommand.equals("RN")) {
		    int runningState = Integer.parseInt(appMessage);
		    StatusTask appListener = getAppHandler(appCode);
		    if (appListener != null) {
			appListener.setState(runningState);
			if (appListener.isActive())
			    settings.setRunning(appCode, true);
			else {
			    settings.setRunning(appCode, false);

			    // Only a visible screen of the stopped app is replaced by the menu; a hidden one
			    // is left alone.
			    if (appListener.getListener().isVisible() == true) {
				RemoteMidlet.mainScreen.showScreenByCode(0, "menu");

				if (runningState == 3)
				    RemoteMidlet.mainScreen.showMessage(
					    2,
					    "startingFailed", "Starting " + getAppName(appCode) + " failed!");
				else if (runningState == 5)
				    RemoteMidlet.mainScreen.showMessage(
					    2,
					    "connectingFailed", "Connecting to "
						    + getAppName(appCode) + " failed! Check its settings!");
			    }
			}
		    }
		} else if (appCode.equals("WP")) {
		    if (appCommand.equals("TI")) {
			String track = null;
			// Removes a trailing "- Winamp", or the shortened "- Winam" or "- Win", only when it
			// ends the title. "Song - Winamp" (length 13) has the match at 5 = 13 - 8, giving
			// "Song". Otherwise the title passes unchanged.
			int j = appMessage.indexOf("- Winamp");
			if (j >= 0 && j == appMessage.length() - 8)
			    track = appMessage.substring(0, j).trim();
			else {
			    j = appMessage.indexOf("- Winam");
			    if (j >= 0 && j == appMessage.length() - 7)
				track = appMessage.substring(0, j).trim();
			    else {
				j = appMessage.indexOf("- Win");
				if (j >= 0 && j == appMessage.length() - 5)
				    track = appMessage.substring(0, j).trim();
				else
				    track = appMessage;
			    }
			}
			winamp.setTitle(track);
		    } else if (appCommand.equals("VO"))
			winamp.setVolume(appMessage);
		    else if (appCommand.equals("ST"))
			winamp.setPlayState(appMessage);
		    else if (appCommand.equals("PO"))
			winamp.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			winamp.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			winamp.setPlaylist(appMessage);
		    else if (appCommand.equals("PP"))
			winamp.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			winamp.setValue(appMessage);
		} else if (appCode.equals("SY")) {
		    handleSystemMessage(appCommand, appMessage, buf);
		} else if (appCode.equals("TI")) { // handled like a system message
		    handleSystemMessage(appCommand, appMessage, buf);
		}
		
		else if (appCode.equals("ZP")) {
		    if (appCommand.equals("TI"))
			zoomPlayer.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			zoomPlayer.setLevel(appMessage);
		    else if (appCommand.equals("ST"))
			zoomPlayer.setStatus(appMessage);
		    else if (appCommand.equals("PO"))
			zoomPlayer.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			zoomPlayer.setDuration(appMessage);
		    else if (appCommand.equals("IN"))
			zoomPlayer.setValue(appMessage);
		} else if (appCode.equals("HC")) {
		    // Home Cinema uses its own command set: CH sets the second title, PR the title, TM the
		    // album and PO the status.
		    if (appCommand.equals("CH"))
			homeCinema.setTitle2(appMessage);
		    else if (appCommand.equals("PR"))
			homeCinema.setTitle(appMessage);
		    else if (appCommand.equals("TM"))
			homeCinema.setAlbum(appMessage);
		    else if (appCommand.equals("PO"))
			homeCinema.setStatus(appMessage);
		    else if (appCommand.equals("VO"))
			homeCinema.setVolume(appMessage);
		    else if (appCommand.equals("IN"))
			homeCinema.setValue(appMessage);
		} else if (appCode.equals("VP")) {
		    if (appCommand.equals("TI"))
			vlcPlayer.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			vlcPlayer.setLevel(appMessage);
		    else if (appCommand.equals("ST"))
			vlcPlayer.setPlayState(appMessage);
		    else if (appCommand.equals("PO"))
			vlcPlayer.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			vlcPlayer.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			vlcPlayer.setPlaylist(appMessage);
		    else if (appCommand.equals("PP"))
			vlcPlayer.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			vlcPlayer.setValue(appMessage);
		    else if (appCommand.equals("RA"))
			vlcPlayer.setShuffle(appMessage);
		    else if (appCommand.equals("LP"))
			vlcPlayer.setLoop(appMessage);
		    else if (appCommand.equals("FL"))
			vlcPlayer.setArtwork(appMessage);
		} else if (appCode.equals("SV")) {
		    // Codes from the PC software itself rather than an app. MA is accepted and ignored,
		    // and PC and CO go to the listener.
		    if (appCommand.equals("MA")) {
			// ignored
		    }
		    else if (appCommand.equals("PC"))
			listener.log(appMessage);
		    else if (appCommand.equals("CO"))
			listener.setCurrentConnectionData(appMessage);
		    else if (appCommand.equals("EX")) {
			RemoteMidlet.mainScreen.showMessage(
				2, "expiration",
				"Version of PC Software expired.");
		    } else if (appCommand.equals("RT")) {
			// Disconnects first, then shows the runtime notice.
			RemoteMidlet.connection.disconnect();
			RemoteMidlet.mainScreen.showInfo(
				"runtime",
				"Maximum runtime of Demo exceeded. To dispose restrictions get the Full Version at www.vendor.example!");
		    } else if (appCommand.equals("ME")) {
			RemoteMidlet.mainScreen.showInfo("message", appMessage);
		    } else if (appCommand.equals("DM")) {
			String senderMsg = appMessage;
			String[] messages = new String[] { senderMsg, demoNotice };
			RemoteMidlet.mainScreen.showDialogList("demoMessage", messages);
		    } else if (appCommand.equals("PW")) {
			// The password prompt receives ConnectionManager.currentData before the connection is
			// dropped.
			RemoteMidlet.mainScreen.sessionScreen.confirmPassword(
				"Wrong Password",
				ConnectionManager.currentData);
			RemoteMidlet.connection.disconnect();
		    } else if (appCommand.equals("VE")) {
			// Has its own try, so a failure in showing the version or disconnecting is logged here
			// and does not reach the outer catch.
			try {
			    RemoteMidlet.mainScreen.showMessage(
				    2,
				    "version",
				    appMessage);
			    RemoteMidlet.connection.disconnect();
			} catch (Exception e) {
			    logger.warn("handleSystemMessage('" + appCommand + "', '" + appMessage + "')", e);
			}
		    } 
		} else if (appCode.equals("CL")) {
		    // Payload "rootLogger=DEBUG" sets the root logger to DEBUG, and any other name selects
		    // that named logger. A payload without '=', or a level name outside TRACE through
		    // FATAL, changes nothing.
		    if (appCommand.equals("LG")) {
			pos = appMessage.indexOf("=");
			if (pos != -1) {
			    String logname = appMessage.substring(0, pos);
			    String loglevel = appMessage.substring(pos + 1);
			    // This local variable shadows the static logger field for the rest of the block.
			    Logger logger;
			    if (logname.equalsIgnoreCase("rootLogger")) {
				logger = LoggerFactory.getRootLogger();
			    } else {
				logger = LoggerFactory.getLogger(logname);
			    }

			    if (loglevel.equalsIgnoreCase("TRACE")) {
				logger.setLevel(Level.TRACE);
			    } else if (loglevel.equalsIgnoreCase("DEBUG")) {
				logger.setLevel(Level.DEBUG);
			    } else if (loglevel.equalsIgnoreCase("INFO")) {
				logger.setLevel(Level.INFO);
			    } else if (loglevel.equalsIgnoreCase("WARN")) {
				logger.setLevel(Level.WARN);
			    } else if (loglevel.equalsIgnoreCase("ERROR")) {
				logger.setLevel(Level.ERROR);
			    } else if (loglevel.equalsIgnoreCase("FATAL")) {
				logger.setLevel(Level.FATAL);
			    }
			}
		    }
		} else if (appCode.equals("PP")) {
		    if (appCommand.equals("IN")) {
			powerPoint.setValue(appMessage);
		    } else if (appCommand.equals("TI")) {
			powerPoint.setTitle(appMessage);
		    }
		} else if (appCode.equals("MC")) {
		    if (appCommand.equals("IN"))
			mediaCenter.setValue(appMessage);
		    else if (appCommand.equals("TI"))
			mediaCenter.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			mediaCenter.setVolume(appMessage);
		    else if (appCommand.equals("MU"))
			mediaCenter.setMuted(appMessage);
		} else if (appCode.equals("MP")) {
		    if (appCommand.equals("TI"))
			mediaPlayer.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			mediaPlayer.setVolume(appMessage);
		    else if (appCommand.equals("MU"))
			mediaPlayer.setMuted(appMessage);
		    else if (appCommand.equals("ST"))
			mediaPlayer.setState(appMessage);
		    else if (appCommand.equals("PO"))
			mediaPlayer.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			mediaPlayer.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			mediaPlayer.setPlaylist(appMessage);
		    else if (appCommand.equals("PP"))
			mediaPlayer.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			mediaPlayer.setValue(appMessage);
		} else if (appCode.equals("IT")) {
		    if (appCommand.equals("TI"))
			iTunes.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			iTunes.setVolume(appMessage);
		    else if (appCommand.equals("MU"))
			iTunes.setMuted(appMessage);
		    else if (appCommand.equals("ST"))
			iTunes.setPlaybackState(appMessage);
		    else if (appCommand.equals("PO"))
			iTunes.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			iTunes.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			iTunes.addPlaylistEntry(appMessage);
		    else if (appCommand.equals("PP"))
			iTunes.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			iTunes.setValue(appMessage);
		} else if (appCode.equals("SP")) {
		    // Uses the same trailing-suffix removal as the Winamp title above.
		    if (appCommand.equals("TI")) {
			String track = null;
			int j = appMessage.indexOf("- Winamp");
			if (j >= 0 && j == appMessage.length() - 8)
			    track = appMessage.substring(0, j).trim();
			else {
			    j = appMessage.indexOf("- Winam");
			    if (j >= 0 && j == appMessage.length() - 7)
				track = appMessage.substring(0, j).trim();
			    else {
				j = appMessage.indexOf("- Win");
				if (j >= 0 && j == appMessage.length() - 5)
				    track = appMessage.substring(0, j).trim();
				else
				    track = appMessage;
			    }
			}
			spotify.setTitle(track);
		    } else if (appCommand.equals("VO"))
			spotify.setVolume(appMessage);
		    else if (appCommand.equals("ST"))
			spotify.setState(appMessage);
		    else if (appCommand.equals("PO"))
			spotify.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			spotify.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			spotify.setPlaylist(appMessage);
		    else if (appCommand.equals("PP"))
			spotify.setPlaylistPosition(appMessage);
		} else if (appCode.equals("NP")) {
		    if (appCommand.equals("TI")) {
			String track = null;
			// "nPVR - News" becomes "News"; titles without that exact prefix pass through
			// unchanged.
			if (appMessage.startsWith("nPVR - ")) {
			    track = appMessage.substring("nPVR - ".length()).trim();
			} else {
			    track = appMessage;
			}
			nowPlaying.setTitle(track);
		    } else if (appCommand.equals("VO")) {
			nowPlaying.setVolume(appMessage);
		    }
		} else if (appCode.equals("YT")) {
		    if (appCommand.equals("TI"))
			youTube.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			youTube.setVolume(appMessage);
		    else if (appCommand.equals("ST"))
			youTube.setPlayState(appMessage);
		    else if (appCommand.equals("PO"))
			youTube.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			youTube.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			youTube.setPlaylist(appMessage);
		    else if (appCommand.equals("PP"))
			youTube.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			youTube.setValue(appMessage);
		} else if (appCode.equals("GM")) {
		    if (appCommand.equals("TI"))
			googleMusic.setTitle(appMessage);
		    else if (appCommand.equals("VO"))
			googleMusic.setVolume(appMessage);
		    else if (appCommand.equals("ST"))
			googleMusic.setPlaybackState(appMessage);
		    else if (appCommand.equals("PO"))
			googleMusic.setPosition(appMessage);
		    else if (appCommand.equals("LE"))
			googleMusic.setDuration(appMessage);
		    else if (appCommand.equals("PT"))
			googleMusic.addPlaylistEntry(appMessage);
		    else if (appCommand.equals("PP"))
			googleMusic.setPlaylistPosition(appMessage);
		    else if (appCommand.equals("IN"))
			googleMusic.setValue(appMessage);
		} 

	    } else {
		// A message without '.' has no app code and is only logged.
		logger.warn("handleMessage('" + message + "'): could not handle message");
	    }
	} catch (Exception e) {
	    logger.warn("handleMessage('" + message + "') -> application='"
		    + appCode + "', datatype='"
		    + appCommand + "', details='" + appMessage
		    + "'", e);
	}
    }
    
    /**
     * Passes the flag to the system handler's image thread, pausing or resuming desktop images.
     */
    public final void setImagesPaused(boolean value) {
	if (value) {
	    system.imageThread.setPaused(true);
	} else {
	    system.imageThread.setPaused(false);
	}
    }
    
    /**
     * Only the system handler's settings are saved; the other handlers are not touched.
     */
    public final void reset() {
	system.saveSettings();
    }

}
