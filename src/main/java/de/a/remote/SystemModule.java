/*
 * Connects the server's SY commands to the system screens. Setters parse incoming strings into
 * fields, and the private updateGui(int) copies one part of that state into the SystemPanel or
 * Desktop widgets, skipping any widget that is not loaded yet. handle replays the stored state
 * whenever a screen is shown, so values that arrived earlier appear once it loads. The open-with
 * menu is built in steps: a start marker clears it, entries and icons are collected, and an end
 * marker rebuilds and opens it. Losing the connection resets title, level, desktop frame and
 * timer.
 */
package de.a.remote;

import app.dialog.Image;
import de.valleria.ConnectionManager;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.ScreenPanel;
import de.a.a.c.desktop.Desktop;
import de.a.a.c.desktop.SystemPanel;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Text;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Registered with the "SY" prefix; updateGui(1) sends its own "SY." commands to the server.
 */
public class SystemModule extends StatusTask {

    private static Logger logger = LoggerFactory.getLogger(SystemModule.class);

    /** containing the System panel screen */
    SystemPanel panel = null;
    /**
     * Desktop screen; handle starts and resets the image thread when this screen is shown.
     */
    Desktop desktop = null;

    /** containing the system title in this format: [0=title, 1=subtitle] */
    private String[] titleParts = { "", "" };

    /** true while the screen is displaying the system timer */
    private boolean timerRunning = false;

    /** the current server side path */
    private String path = "/";

    /** the current module enabled state */
    private boolean enabled;

    /** the current system volume level */
    private int level;

    /**
     * Last timer value parsed by applyTimer; updateGui(6) passes it to the timer widget together
     * with timerRunning.
     */
    private int timeHours, timeMinutes, timeSeconds;

    /** the label for the timer */
    private LocalizedText label;
    
    /** used for logging purposes */
    private long startTime;

    /** contains strings to add to the "openWith" list */
    private final Vector openWithList;

    /** contains icons for the "openWithList" */
    private final Vector openWithIcons;

    /** used to cache computer desktop frames */
    public DesktopImageThread imageThread;

    /**
     * creates the system module
     *
     * @param app the application
     * @param panel SystemPanel to display the system state
     * @param desktop Desktop to display the computer desktop
     */
    public SystemModule(RemoteMidlet app, SystemPanel panel, Desktop desktop) {
        super(app, "SY", "System", panel);
        this.panel = panel;
        this.desktop = desktop;

        openWithList = new Vector();
        openWithIcons = new Vector();
        // The image thread gets its own reference to the desktop; it is only started later, from
        // handle.
        imageThread = new DesktopImageThread(app, desktop);

        // set up recognition if this panel is shown
        panel.setScreen(this);
        // The desktop is registered as well, so handle can tell which of the two screens is being
        // shown.
        desktop.setWallpaper(this);
    }
    
    /**
     * updates the specified part in the GUI if available
     *
     * @param guiUpdate a number from 1-7 to indicate what part to update
     */
    private void updateGui(int guiUpdate) {
    	// Any exception from a half-built widget tree is logged and swallowed here, so setters and
    	// handle never fail because of the GUI.
    	try {
        	switch(guiUpdate) {
        	
        	// Ask for the next desktop image and send the current path of the shortcuts
        	//
        	case 1:
        		// While disconnected nothing is sent, so neither the image request nor the path
        		// reaches the server.
        		if (ConnectionManager.isConnected()) {
            		if (desktop.isLoaded()) {
                		if (null != desktop.getSidebar()) {
                			// The sidebar is prepared before "SY.readyForImage" is sent, so it is
                			// ready when the next frame arrives.
                			desktop.getSidebar().prepareForImage();
                			RemoteMidlet.connection.sendEncrypted("SY.readyForImage");
            	    		}
                	}
                	if (panel.isLoaded()) {

                		if (null != panel.getShortcuts()) {
                    		// Reports the file chooser's current path so the server can answer
                    		// with that folder's contents.
                    		RemoteMidlet.connection.sendPlain("SY.OpenFile=" + panel.getShortcuts().fileChooser.getPath());
                    	}
            		}
        		}
        		break;
        		
        	// Update the system volume slider (mute state)
        	//
        	case 4:
    			if (panel.isLoaded()) {
    				if (null != panel.getNavi()) {
	                	// A true enabled shows the volume slider as muted; setEnabled sets it from
	                	// "1".
	                	if (enabled)
	                		panel.getNavi().getVolumeSlider().muted = true;
	                	else
	                		panel.getNavi().getVolumeSlider().muted = false;
	                	panel.getNavi().getVolumeSlider().requestRepaint();
    				}
    		    }
        		break;
        		
        	// Update the "open with" menu
        	//
        	case 5:
        		synchronized(openWithList) {
        			if (panel.isLoaded()) {
                		if (null != panel.getShortcuts()) {
                			// Entry i is shown with icon i, so the menu is rebuilt only when both
                			// vectors hold the same number of items; otherwise the old list stays
                			// on screen.
                			if (openWithList.size() == openWithIcons.size()) {
        	                	ScreenPanel listPanel = panel.getShortcuts().fileChooser.getOpenWithDialog().getList();
        	                	// The header message starts a fresh list, then each entry is sent
        	                	// as its fields, split on the record separator, followed by its
        	                	// icon.
        	                	listPanel.handleEvent(new Message(Message.TYPE_HEADER));
        	                    for(int i=0;i<openWithList.size();i++) {
        	                	    Message message = new Message(Message.TYPE_LIST, Text.split((String)openWithList.elementAt(i), '\u001E'));
        	                	    listPanel.handleEvent(message);
        	                	    listPanel.handleEvent(new Message(Message.TYPE_ICON, (Image)openWithIcons.elementAt(i)));
        	                    }
        	                    // The end message is sent only when at least one entry exists; an
        	                    // empty list gets just the header and a repaint.
        	                    if (openWithList.size()>0)
        	                    	listPanel.handleEvent(new Message(Message.TYPE_END));
        	                    listPanel.requestRepaint();
                			}
        	            }
            		}
        		}
        		break;
        		
        	// Update the Timer
        	//
        	case 6:
        		if (panel.isLoaded()) {
	                if (panel.getTimer() != null) {
	                	// Sends the running flag and the stored time together, so stopping the
	                	// timer in clearTimer reuses the last parsed time.
	                	panel.getTimer().setTimerActive(timerRunning, timeHours, timeMinutes, timeSeconds);
	                }
	            }
        		break;
        		
        	// Update the Timer label
        	//
        	case 7:
        		if (panel.isLoaded()) {
        			if (panel.getTimer() != null) {
        				// Only the label changes here; the timer values are refreshed separately
        				// by case 6.
        				panel.getTimer().setTitle(label);
	                }
        		}
        		break;
        		
        	}
		} catch (Exception e) {logger.error("updateGui("+guiUpdate+"): error", e);}
    }
    
    /**
     * sets the timer if valid parameters are given, i.e. the format is [h:mm:ss]
     *
     * @param time the new Timer string in the format HH:MM:SS:Label
     */
    private void applyTimer(String time)
    {
        // Example: "1:05:30:Tea" gives hours 1, minutes 5, seconds 30 and the label "Tea"; "1:05"
        // has fewer than three parts and changes nothing.
        String[] params = Text.split(time, ':');
        if (params.length >= 3)
        {
            try {
                timeHours = Integer.parseInt(params[0]);
                timeMinutes = Integer.parseInt(params[1]);
                timeSeconds = Integer.parseInt(params[2]);
            } catch (Exception e) {logger.warn("setTimer(..)", e);}
            updateGui(6);
        }
        if (params.length >= 4)
        {
            // The label is set only when a fourth part is present; otherwise the previous label
            // stays.
            label = new LocalizedText(params[3]);
            updateGui(7);
        }
    }


    /**
     * method to be called if the screen is shown to the user
     * (do not call this twice)
     */
    @Override
    public final void handle(HelpSettingsPage screen)
    {
        // update gui according to current connection state
        onConnectionChanged(ConnectionManager.isConnected());

        screen.requestRepaint();
        
        // When connected, onConnectionChanged above has already called updateGui(1), so the image
        // request and path are sent twice here.
        updateGui(1);

        // Panel-only parts are refreshed only when the system panel itself is the screen being
        // shown.
        if (screen == panel)
        {
            updateGui(2);
            updateGui(4);
            updateGui(3);
            updateGui(6);
            updateGui(7);
        }
        if (screen == desktop) {
            // The frame is cleared right after starting, so an old desktop image is not shown on
            // the new screen.
            imageThread.start();
            imageThread.clearFrame();
        }

    }
    
    /**
     * sets the title to title and subtitle if possible
     * (the part after "-" and one more character is the subtitle)
     *
     * @param text the new title text
     */   
    @Override
    public final void setTitle(String text)
    {
        // Example: "Desktop - Home" has its dash at index 8, giving title "Desktop" and, from
        // index 10, subtitle "Home"; the character after the dash is skipped.
        int id = text.indexOf("-");
        if (id != -1)
        {
            titleParts[0] = text.substring(0, id).trim();
            titleParts[1] = text.substring(id + 2).trim();
        } else
        {
            // Without a dash the whole text is the title and any old subtitle is cleared.
            titleParts[0] = text;
            titleParts[1] = "";
        }
    }

    /** 
     * sets the Status of the GUI to an arbitrary text 
     * 
     * @param text the new status string
     * @param cut should the status be removed after a few seconds 
     */ 
    public final void setStatus(String text, boolean cut) {
    	// The main screen may not exist yet; then the status text is dropped. The cut flag is not
    	// used by this method.
    	if (null != RemoteMidlet.mainScreen) {
    		// Shown as a type-2 message with the caption "Status".
    		RemoteMidlet.mainScreen.showMessage(2, "Status", text);
    	}
    }

    /** 
     * Method which is called if our connection state changes
     * (e.g. if BT connection drops, WLAN is connected, etc.) 
     * 
     * @param isConnected is the new connection state 
     */
    @Override
    public final void onConnectionChanged(boolean isConnected)
    {
        // The base class handles the connection change first, then this module resets or refreshes
        // its own state.
        super.onConnectionChanged(isConnected);
        if (!isConnected)
        {
            // This text has no dash, so it becomes the title and the subtitle is cleared.
            setTitle("<not connected>");
            // "-1" goes through setLevel, which stores -1 and refreshes the volume slider.
            setLevel("-1");

            imageThread.clearFrame();

            // Stops the timer display but keeps the last time and label.
            clearTimer();
            
        } else
        {
            setState(1);
            // On reconnect the next desktop image and the file path are requested right away.
            updateGui(1);
        }
    }

    /**
     * add an icon for an openWith application using the icon array
     *
     * @param iconData the image data of the icon
     */
    public final void addOpenWithIcon(byte[] iconData)
    {
        // A null icon is only logged, so it is never added and the icon count will not match the
        // entry count.
        if(iconData != null)
        {
            try
            {
                if (logger.isDebugEnabled())
                	startTime = System.currentTimeMillis();
                Image icon = Image.createImageFromBytes(iconData, iconData.length);
                logger.isDebugEnabled();
                
                // Icons are appended in arrival order; updateGui(5) pairs them with openWithList
                // by index.
                openWithIcons.addElement(icon);
            }
            catch(Exception e) {logger.warn("setOpenWithListIcon(byte[" + iconData.length + "])" , e); } catch (Error err) { logger.error("setOpenWithListIcon(byte[" + iconData.length + "])" , err); }
        }
        else {logger.warn("setOpenWithListIcon(null)");}
    }
    
    public final void showFileDetails(String[] text) {
    	// Does nothing until the panel has built its shortcuts part; the details appear in a
    	// dialog titled "File Details".
    	if (null != panel.getShortcuts())
    		panel.getShortcuts().fileChooser.showDialog("File Details", text, false);

    }
    
    /**
     * set file icon
     *
     * @param text contains the whole string for the FileIcons class
     */
    public final void setFileIcon(String text)
    {
    	// Loads the icon list into the file chooser; setDetails below loads the same format into
    	// the folder list browser instead.
    	if (null != panel.getShortcuts())
    		FileIcons.loadList(panel.getShortcuts().fileChooser, text);
    }
    
    /**
     * set details
     *
     * @param text contains the whole string for the FileIcons class
     */
    public final void setDetails(String text)
    {
    	if (null != panel.getShortcuts()) {
    		FileIcons.loadList(panel.getShortcuts().fileChooser.getFolderListDialog().getBrowser(), text);
    	}
    }
    
    @Override
    public final int getLevel()
    {
        return level;
    }


    public final void addOpenWithEntry(String entry)
    {
        // Locked on the same monitor as updateGui(5), so a menu rebuild never sees a half-cleared
        // list.
        synchronized(openWithList)
        {
            // The start marker clears both entries and icons, so a new menu never mixes with the
            // previous one.
            if (entry.equals("___START_OF_OPENWITHLIST___"))
            {
                synchronized(openWithList)
                {
                    openWithList.removeAllElements();
                    openWithIcons.removeAllElements();
                }
            }
            else if (entry.equals("___END_OF_OPENWITHLIST___"))
            {
                // The end marker rebuilds the menu from what was collected and then opens it.
                updateGui(5);
                panel.getShortcuts().fileChooser.showOpenWith();
            }
            else
            {
                // Any other string is a menu entry whose fields are separated by the record
                // separator character.
                openWithList.addElement(entry);
            }
        }
    }
    
    /**
     * returns the maximum level of this task used to display the bar meter
     */
    @Override
    public final int getMaxLevel()
    {
        // The system level is shown on a 0 to 100 scale.
        return 100;
    }    

    /**
     * sets the current file name
     *
     * @param text the new file name to display
     */
    public final void setFileName(String text)
    {
    	// Does nothing while the panel's shortcuts part is not built.
    	if (null != panel.getShortcuts())
    		panel.getShortcuts().fileChooser.setPath(text);
    }
    
    /**
     * sets the state of a function key on the keyboards (SY.KP)
     *
     * @param key the name of the key
     * @param held the new state of the key
     */
    public final void onKeyPressed(String key, boolean held)
    {
    	// The key state goes to the keyboard panels of both the sidebar and the taskbar, each only
    	// if present.
    	if (null != desktop.getSidebar() && null != desktop.getSidebar().getKeyboardPanel())
    		desktop.getSidebar().getKeyboardPanel().setPanelVisible(key, held);
    	if (null != desktop.getTaskbar() && null != desktop.getTaskbar().getKeyboardPanel())
    		desktop.getTaskbar().getKeyboardPanel().setPanelVisible(key, held);
    }

    public final void saveSettings()
    {
    	 imageThread.saveSettings();
    }
    
    /**
     * sets the current system volume level (SY.VO)
     *
     * @param text the new volume level
     */
    public final void setLevel(String text)
    {
        try
        {
            // A value that is not a number stores -1, the value also used while disconnected.
            level = Integer.parseInt(text);
        } catch (NumberFormatException e)
        {
            level = -1;
        }
        
        updateGui(4);

    }
    
    /**
     * clears the timer and updates the screen
     */
    public final void clearTimer()
    {
        // The stored time is kept; updateGui(6) sends it with the running flag false.
        timerRunning = false;
        updateGui(6);
    }
    
    /**
     * set the system mute state (SY.MU)
     *
     * @param text the new state (1 for muted, 0 for not muted)
     */
    public final void setEnabled(String text)
    {
        try
        {
            int status = Integer.parseInt(text);
            // Only "1" mutes; "0", other numbers and text that does not parse all unmute.
            if (status == 1)
                enabled = true;
            else
                enabled = false;
        }
        catch (NumberFormatException e) {enabled = false;}
        
        updateGui(4);

    }
    
    /**
     * starts a timer
     *
     * @param time in the format [hh:mm:ss]
     */
    public final void startTimer(String time)
    {
        // The flag is set before parsing, so even a time with fewer than three parts marks the
        // timer as running, although no refresh is sent then.
        timerRunning = true;
        applyTimer(time);
    }
    
    /**
     * sets the timer to the specified time
     *
     * @param time in the format [hh:mm:ss]
     */
    public final void setTimer(String time)
    {
        // Unlike startTimer this leaves the running flag as it is.
        applyTimer(time);
    } 
}
