/*
 * Keeps the app's settings and its saved list of PCs and connections in Preferences, and keeps
 * them in step with an attached settings UI session. The static getters read single keys with
 * defaults or clamped ranges, and most static setters write and commit at once. The constructor
 * loads every "pcEntry:" value, sorts the entries and picks a current PC, whose name and selected
 * connection are mirrored in the "currentPcName" and "currentConnection" keys. After setSession,
 * applySettings pushes stored values into the session's widgets, and saveConnectionStuff reads the
 * widgets back, commits, and then reapplies. The editor and scan entry points validate, save,
 * register and then rebuild the connection panel.
 */
package de.a.a.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.c.keyboard.KeyboardScreen;
import de.a.a.c.settings.ConnectionSettingsPage;
import de.a.a.c.settings.PcEntryPanel;
import de.a.a.screens.EventSink;
import de.a.a.screens.HelpSettingsPage;
import de.a.a.screens.ItemListener;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.SelectableList;
import de.a.a.screens.Theme;
import de.a.a.screens.ValueSlider;
import de.a.remote.RemoteMidlet;
import de.a.remote.StatusTask;
import de.a.remote.UpdateChecker;
import de.talrolor.text.Localizer;
import de.talrolor.text.Sorter;
import de.valleria.ConnectionManager;
import de.valleria.ServerAddress;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.Preferences;

import java.util.Vector;

/**
 * Also acts as the session's event sink and item listener: a page event reloads the widgets from
 * Preferences, and picking a connection makes it current and persists that choice.
 */
public class SettingsScreen extends StatusTask implements EventSink, ItemListener {

    /**
     * One logger shared by all instances. Every caught exception in this class is only logged
     * here, so failures show in the log and not to the user.
     */
    private static Logger log = LoggerFactory.getLogger(SettingsScreen.class);
    /**
     * Null until setSession is called. applySettings, updateConnectionPanel and onPasswordRequired
     * check for null. saveConnectionStuff, savePcEntry and saveConnectionEntry dereference it
     * directly, so they need setSession first; without it the exception is caught and logged and
     * nothing from the widgets is saved.
     */
    de.a.a.c.settings.SettingsScreen session = null;
    /**
     * Can be null when no PC entries exist or when saveConnectionStuff found no selected row.
     * Readers such as updateConnection and getOtherConnections handle the null case.
     */
    private PcEntry currentPc;
    /**
     * Kept sorted by reassigning it to the result of Sorter.sort after loads and registrations, so
     * code should read this field each time instead of holding an older reference to the vector.
     */
    private Vector pcEntries;
 
   
    // C'tor
   
   
    public SettingsScreen(RemoteMidlet client) {
        super(client, "SE", "Settings");
        // The client is kept so that saveConnectionStuff can pass it to UpdateChecker.
        this.client = client;
        pcEntries = new Vector();
        // Loading in the constructor means the entries and currentPc already exist before any
        // session is attached and updateConnectionPanel first runs.
        loadPcEntries();
    }

    public static int getColourIntensity() {
        // The same key that saveConnectionStuff writes from the colour slider's value, and that
        // applySettings feeds back into that slider.
        return Preferences.getIntClamped("colourintensity", 0, 3, 1);
    }

    public static long getSystemStartTime() {
        // Reads the string written by setSystemStartTime back as a long.
        return Preferences.getLong("systemstarttime");
    }

    public static String getLanguage() {
        // Falls back to the Localizer's current code when no language was ever stored.
        // applySettings maps this code to a list entry, and saveConnectionStuff maps the entry
        // back.
        return Preferences.getString("language", Localizer.languageCode);    
    }

    public static String getKeyboardLayout() {
        // The stored value is the selected item's title from saveConnectionStuff. applySettings
        // compares it against fixed layout names to pick a list index.
        return Preferences.getString("keyboardLayout", KeyboardScreen.layoutName);
    }

    public static String getVersion() {
        // Returns "0.0.0" until setVersion has stored a value and some later commit has persisted
        // it.
        return Preferences.getString("version", "0.0.0");
    }

    public static String getTheme(){
        // Defaults to the first theme name, which applySettings maps to list index 0.
        return Preferences.getString("theme", Theme.themeNames[0]);
    }

    private void loadPcEntries() {
        try {           
            // Clearing the list and currentPc first lets the method run again without doubling the
            // entries or keeping a stale current PC.
            pcEntries.removeAllElements();
            currentPc = null;
           
            String currentPcName = Preferences.getString("currentPcName", "");
            // Each stored value under the prefix becomes one PcEntry, parsed by its constructor
            // from the string. If parsing throws, the catch below stops the whole load.
            Vector values = Preferences.getValuesWithPrefix("pcEntry:");
            for (int i = 0; i < values.size(); i++) {
                PcEntry pcEntry = new PcEntry(this, (String) values.elementAt(i));
                // Matches the stored name exactly. If several entries share that name, the last
                // one loaded wins.
                if (pcEntry.getName().equals(currentPcName)) {
                    currentPc = pcEntry;
                }
                pcEntries.addElement(pcEntry);
            }
           
            // Sorting after the match is safe because currentPc holds the object itself, not an
            // index into the vector.
            pcEntries = Sorter.sort(pcEntries);
            // The fallback to the first sorted entry is kept only in memory. Unlike
            // registerPcEntry, it is not written back to "currentPcName".
            if (currentPc == null && !pcEntries.isEmpty()) {
                currentPc = (PcEntry)pcEntries.firstElement();
            }
        }
        catch (Exception e) {
            // A failure partway leaves the entries loaded so far, possibly unsorted and with no
            // current PC chosen.
            log.error("loadPcEntries(): failed", e);
        }
    }
 

    // Update Settings
    private void applySettings() {
        // Rebuilds the PC/connection list first. That method checks the session itself, so this
        // call is harmless when no session is attached.
        updateConnectionPanel();
      
        if (session != null) {
             ConnectionSettingsPage cp = session.getConnectionSettings();
     
            try {
                // The connection page acts only as a gate. When it is missing, none of the other
                // widgets are refreshed, although they come from different pages.
                if (cp != null) {
                    //Miscellaneous settings
                    LabeledCheckBox checkBoxStayConnected = session.getMiscSettings().getStayConnectedBox();
                    if (checkBoxStayConnected != null) {
                        // Each default here must match its static getter and the value written by
                        // saveConnectionStuff, or the checkbox and the stored setting will drift
                        // apart. Here a missing key means unchecked.
                        if (Preferences.getBoolean("stayConnected", false)) {
                            checkBoxStayConnected.setChecked(true);
                        }
                        else {
                            checkBoxStayConnected.setChecked(false);
                        }
                    }
                 
                    LabeledCheckBox checkBoxExit = session.getMiscSettings().getExitBox();
                    if (checkBoxExit != null) {
                        // Goes through isEnableExit, so when the key is missing the
                        // platform-dependent default decides the initial tick.
                        if (isEnableExit()) {
                            checkBoxExit.setChecked(true);
                        }
                        else {
                            checkBoxExit.setChecked(false);
                        }
                    }
                                 
                    // extra settings
                    LabeledCheckBox checkBoxShowStatusBar = session.getExtraSettings().getStatusBarBox();
                    if (checkBoxShowStatusBar != null) {
                        if (Preferences.getBoolean("showStatusBar", false)) {
                            checkBoxShowStatusBar.setChecked(true);
                        }
                        else {
                            checkBoxShowStatusBar.setChecked(false);
                        }
                    }

                    LabeledCheckBox checkBoxEnableLandscape = session.getExtraSettings().getLandscapeBox();
                    if (checkBoxEnableLandscape != null) {
                        // Landscape defaults to checked when the key was never written, the same
                        // as isEnableLandscape.
                        if (Preferences.getBoolean("enableLandscape", true)) {
                            checkBoxEnableLandscape.setChecked(true);
                        }
                        else {
                            checkBoxEnableLandscape.setChecked(false);
                        }
                    }

                    LabeledCheckBox checkBoxVibration = session.getExtraSettings().getVibrationBox();
                    if (checkBoxVibration != null) {
                        // Vibration also defaults to on, the same as isVibration.
                        if (Preferences.getBoolean("vibration", true)) {
                            checkBoxVibration.setChecked(true);
                        }
                        else {
                            checkBoxVibration.setChecked(false);
                        }
                    }

                    ValueSlider valueSliderVibration = session.getExtraSettings().getVibrationSlider();
                    if (valueSliderVibration != null) {
                        // The slider gets the clamped value, so an out-of-range stored number
                        // cannot push the slider outside its range.
                        valueSliderVibration.setValue(getVibrationIntensity());
                    }
                    
                    ValueSlider valueSliderColour = session.getExtraSettings().getColourSlider();
                    if (valueSliderColour != null) {
                        valueSliderColour.setValue(getColourIntensity());
                    }  

                    LabeledCheckBox checkBoxKeepScreenOn = session.getExtraSettings().getKeepScreenOnBox();
                    if (checkBoxKeepScreenOn != null) {
                        // Reads the same key that isKeepScreenOn reads, with the same false
                        // default.
                        if (Preferences.getBoolean("keepscreenon", false)) {
                            checkBoxKeepScreenOn.setChecked(true);
                        }
                        else {
                            checkBoxKeepScreenOn.setChecked(false);
                        }
                    }

                    ValueSlider valueSliderBrightnessScreen = session.getExtraSettings().getBrightnessSlider();
                    if (valueSliderBrightnessScreen != null) {
                        valueSliderBrightnessScreen.setValue(getBrightnessScreen());
                    }
                   
                    LabeledCheckBox checkBoxBetaNotifications = session.getMiscSettings().getBetaNotificationsBox();
                    if (checkBoxBetaNotifications != null) {
                        // Goes through isBetaNotifications, so the default comes from the
                        // RemoteMidlet constant.
                        if (isBetaNotifications()) {
                            checkBoxBetaNotifications.setChecked(true);
                        }
                        else {
                            checkBoxBetaNotifications.setChecked(false);
                        }
                    }
                   
                    LabeledCheckBox checkBoxShowAdvancedOptions = session.getMiscSettings().getAdvancedOptionsBox();
                    if (checkBoxShowAdvancedOptions != null) {
                        if (Preferences.getBoolean("showAdvancedOptions", false)) {
                            checkBoxShowAdvancedOptions.setChecked(true);
                        }
                        else {
                            checkBoxShowAdvancedOptions.setChecked(false);
                        }
                    }

                    LabeledCheckBox checkBoxDisableSwipe = session.getMiscSettings().getDisableSwipeBox();
                    if (checkBoxDisableSwipe != null) {
                        if (Preferences.getBoolean("disableSwipe", false)) {
                            checkBoxDisableSwipe.setChecked(true);
                        }
                        else {
                            checkBoxDisableSwipe.setChecked(false);
                        }
                    }
                    
                    // language settings
                    SelectableList langList = session.getLanguageSettings().getLanguageList();
                    if (langList != null) {
                        // The comparisons below ignore case, so a stored "PT-BR" still selects
                        // Português.
                        String lang = getLanguage();
                        // The item is found by its text, because the list leaves out Russian and
                        // Ukrainian when the font has no Cyrillic. Any code not listed selects item 0.
                        if (lang.equalsIgnoreCase("es")) {
                            selectItemByText(langList, "Español");
                        }
                        else if (lang.equalsIgnoreCase("ru")) {
                            selectItemByText(langList, "Русский");
                        }
                        else if (lang.equalsIgnoreCase("pt-br")) {
                            selectItemByText(langList, "Português");
                        }
                        else if (lang.equalsIgnoreCase("de")) {
                            selectItemByText(langList, "Deutsch");
                        }
                        else if (lang.equalsIgnoreCase("it")) {
                            selectItemByText(langList, "Italiano");
                        }                    
                        else if (lang.equalsIgnoreCase("pl")) {
                            selectItemByText(langList, "Polski");
                        }
                        else if (lang.equalsIgnoreCase("uk")) {
                            selectItemByText(langList, "Українська");
                        }
                        else if (lang.equalsIgnoreCase("bs")) {
                            selectItemByText(langList, "Bosanski");
                        }
                        else if (lang.equalsIgnoreCase("hu")) {
                            selectItemByText(langList, "Magyar");
                        }
                        else if (lang.equalsIgnoreCase("fi")) {
                            selectItemByText(langList, "Suomi");
                        }
                        else {
                            langList.selectItem(0);
                        }
                    }
                   
                    //Theme settings
                    SelectableList themeList = session.getExtraSettings().getThemeList();
                    if (themeList != null) {
                        String theme = getTheme();
                        // The fixed indexes assume the list order is the first theme, then Light,
                        // then Black. Any other stored name, including the default first theme
                        // name, lands on index 0.
                        if (theme.equalsIgnoreCase("Light")) {
                            themeList.selectItem(1);
                        }
                        else if (theme.equalsIgnoreCase("Black")) {
                            themeList.selectItem(2);
                        }
                        else {
                            themeList.selectItem(0);
                        }
                    }
                           
                    // keyboard settings
                    SelectableList layoutList = session.getMiscSettings().getKeyboardLayoutList();
                    if (layoutList != null) {
                        // The last list index stands for the System layout. For example, with 6
                        // items it is 5.
                        int firstSystemEntry = layoutList.getItemCount() - 1;
                        String keyboardLayout = getKeyboardLayout();
                        // Layout names are stored as item titles and compared ignoring case here.
                        // The JCUKEN prefix test further down is case-sensitive.
                        if (keyboardLayout.equalsIgnoreCase("QWERTZ")) {
                            layoutList.selectItem(1);
                        }
                        else if (keyboardLayout.equalsIgnoreCase("AZERTY")) {
                            layoutList.selectItem(2);
                        }
                        else if (keyboardLayout.equalsIgnoreCase("JCUKEN (Українська)")) {
                            layoutList.selectItem(4);
                        }
                        else if (keyboardLayout.startsWith("JCUKEN")) {
                            layoutList.selectItem(3);
                        }                        
                        else if (keyboardLayout.equalsIgnoreCase("System")) {
                            layoutList.selectItem(firstSystemEntry);
                        }
                        else  {
                            layoutList.selectItem(0);
                        }
                    }
                   
                    // One repaint after all widgets are set, instead of one per widget.
                    session.requestRepaint();
                }
            }
            catch (Exception e) {
                // An exception stops the remaining widget updates. Widgets set before the failure
                // keep their new values.
                log.error("update(...): failed", e);
            }
        }
    }

    //update system starttime
    public static void setSystemStartTime(long systemStartTime) {
        // Stored as a decimal string and committed at once; getSystemStartTime reads it back with
        // getLong.
        Preferences.putString("systemstarttime", String.valueOf(systemStartTime));
        Preferences.commit();
    }
   
    
    public static void setLastShutdownHealthful(boolean lastShutdownHealthful) {
        // Committed at once. isLastShutdownHealthful reads it with a true default, so a value that
        // was never written counts as a healthful shutdown.
        Preferences.putString("lastShutdownHealthful",String.valueOf(lastShutdownHealthful));
        Preferences.commit();
    }
   
    private void registerPcEntry(PcEntry pcEntry) {
        // The new entry is appended and the list re-sorted. The entry only becomes current when
        // none was current before, and it is then the first in sorted order, which is not
        // necessarily the new entry.
        pcEntries.addElement(pcEntry);
        pcEntries = Sorter.sort(pcEntries);
        if (currentPc == null && !pcEntries.isEmpty()) {
            currentPc = (PcEntry)pcEntries.firstElement();
            Preferences.putString("currentPcName", currentPc.getName());
            if (currentPc.getSelected() != null) {
                // Written only when the new current PC has a selected connection. The format is
                // "pcName:connectionName", for example "Desk:LAN home".
                Preferences.putString("currentConnection", currentPc.getName() + ":" + currentPc.getSelected().getName());
            }
            Preferences.commit();

            // The connection manager is told about the new current PC only while the session
            // screen is not shown.
            if (!RemoteMidlet.mainScreen.isSessionScreenShown()) {
                RemoteMidlet.connection.updateConnection();
            }
        }
    }
       
    /**
     * Selects the first item whose text is the given one, or item 0 when there is none.
     */
    private static void selectItemByText(SelectableList list, String text) {
        int index = 0;
        Vector items = list.getItems();
        // The scan runs backwards, so the last hit is the lowest index. For items Deutsch,
        // Español, Deutsch and the text Deutsch, i=2 sets index 2 and then i=0 sets it to 0, so
        // item 0 is selected. With no hit the index stays 0.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (text.equals(((ItemPanel)items.elementAt(i)).getText())) {
                index = i;
            }
        }
        list.selectItem(index);
    }

    public static void setVersion(String version) {
        // Not committed here. The value reaches storage only with the next commit made elsewhere.
        Preferences.putString("version", version);
    }
   
    public static boolean isLastShutdownHealthful() {
        return Preferences.getBoolean("lastShutdownHealthful", true);
    }
  
    public static boolean isStayConnected() {
        return Preferences.getBoolean("stayConnected", false);
    }
   
    public static void clearKeepScreenOn() {
          // Writes "false" and commits right away, unlike the deferred writes in
          // saveConnectionStuff.
          Preferences.putString("keepscreenon", String.valueOf(false));
          Preferences.commit();
    }
         
    public static boolean isKeepScreenOn() {
        return Preferences.getBoolean("keepscreenon", false);
    }
    public static boolean isShowStatusBar() {
        return Preferences.getBoolean("showStatusBar", false);
    }

    public static boolean isEnableLandscape() {
        return Preferences.getBoolean("enableLandscape", true);
    }
   
    public static boolean isVibration() {
        return Preferences.getBoolean("vibration", true);
    }
   
    public static void enableBetaNotifications() {
        // Written as the string "true" and committed immediately.
        Preferences.putString("betaNotifications", String.valueOf(true));
        Preferences.commit();
    }

    public static boolean isBetaNotifications() {
        // The default comes from RemoteMidlet, so whether new installs get beta notifications is
        // set there.
        return Preferences.getBoolean("betaNotifications", RemoteMidlet.DEFAULT_VALUE_BETANOTIFICATION);
    }
  
    public static boolean isEnableExit() {
        // With no stored value, exit is enabled on every platform type except 3.
        return Preferences.getBoolean("enableExit", PlatformFacade.getPlatformType() != 3);
    }

    public static boolean isDisableSwipe() {
        return Preferences.getBoolean("disableSwipe", false);
    }

    public static int getBrightnessScreen() {
        // Also read by applySettings to position the brightness slider. saveConnectionStuff writes
        // the slider value back under this key.
        return Preferences.getIntClamped("brightnessscreen", 1, 100, 20);
    }

    public static int getVibrationIntensity() {
        // Shares its key with the vibration slider, which is read and written the same way as
        // brightness.
        return Preferences.getIntClamped("vibrationintensity", 1, 5, 1);
    }
   
    
    // Session management
   
    public final void setSession(de.a.a.c.settings.SettingsScreen newSession) {
        // Must run before the save methods or the connection panel can use the session. A null
        // argument throws at the next line.
        session = newSession;
        // Hands this settings object to the session, which later calls back here, for example
        // through confirmPassword and the panel listeners.
        session.setCurrentPc(this);
    }

    @Override
    public final void handle(HelpSettingsPage page) {
        // Reloads every widget from Preferences, so any widget edits that saveConnectionStuff has
        // not yet saved are replaced by the stored values.
        applySettings();
        session.requestRepaint();
    }
   
    @Override
    public final void onItemSelected(ConnectionEntry connection) {
        // The current PC becomes the connection's parent, so picking a connection under another PC
        // also switches the current PC.
        currentPc = connection.getParent();
        currentPc.setSelected(connection);
        // The PC saves its new selection before the preference keys change. All keys are then
        // committed together, and only after that are the panel and the live connection refreshed.
        currentPc.save();
        Preferences.putString("currentPcName", currentPc.getName());
        Preferences.putString("currentConnection", currentPc.getName() + ":" + connection.getName());
        Preferences.commit();
        updateConnectionPanel();

        RemoteMidlet.connection.updateConnection();
    }
   
    public final void addScannedPcEntry(PcEntry pcEntry) {
        try {
            // Sets the back-reference before saving, so the entry belongs to this settings object
            // from then on.
            pcEntry.parent = this;
            String error = pcEntry.save();
           
            // save returns an error text or null. On an error the message is shown and the entry
            // is neither registered nor applied.
            if (error != null) {
                RemoteMidlet.mainScreen.showMessage(2, "PcEntry.Edit.Error", error);
            } else {
                  registerPcEntry(pcEntry);
                  pcEntry.setUsingDefaults(false);
                  // Expects the scanned PC to have a selected connection. If it has none, the
                  // exception comes after registration and is only logged, and applySettings is
                  // skipped.
                  pcEntry.getSelected().clearDefaulted();
                  applySettings();
            }
        }
        catch (Exception e) {
            log.error("addScannedPcEntry(..): ", e);
        }
    }
   
    public final void renamePc(String oldName, String newName) {
        PcEntry pcEntry = findPcEntry(oldName);
        if (pcEntry != null) {
            // Field 0 holds the PC name, the same field that savePcEntry validates as the name.
            pcEntry.setField(0, newName);
            pcEntry.save();
           
            // The stored keys are rewritten only when the renamed PC is the current one, because
            // only the current PC's name appears in them.
            if (pcEntry == currentPc) {
                Preferences.putString("currentPcName", currentPc.getName());
                if (currentPc.getSelected() != null) {
                    Preferences.putString("currentConnection", currentPc.getName() + ":" + currentPc.getSelected().getName());
                }
                Preferences.commit();
            }
        }
    }
  
    public final void updateConnection(ConnectionEntry conn) {
        if (currentPc != null) {
            ConnectionEntry existingConn = currentPc.getSelected();
            if (existingConn != null) {
                // updateHosts reports whether the host values changed, and that result starts the
                // changed flag.
                boolean updated = existingConn.updateHosts(conn.getHost(), conn.getFallbackHost());
               
                String newHostname = conn.getField(5);
                // Field 5 is copied only when the incoming value is non-empty and differs ignoring
                // case. An empty incoming value never clears the stored one, and a change in
                // letter case alone is ignored.
                if (newHostname.length() > 0 && !newHostname.equalsIgnoreCase(existingConn.getField(5))) {
                    existingConn.setField(5, newHostname);
                    updated = true;
                }
               
                // Saving and reapplying happen only when something changed, so repeated identical
                // updates cause no writes.
                if (updated) {
                    refreshConnection(existingConn);
                }
            }
        }
    }
 
    public final void removeConnectionEntry(String name, String value) {
         // An unknown PC name does nothing. The value string is passed on to the PC to pick the
         // connection to remove.
         PcEntry pcEntry = findPcEntry(name);
         if (pcEntry != null) {
              pcEntry.removeEntry(value);
         }
    }

    public final void onPasswordRequired(PcEntry pcEntry) {
         if (session != null) {
              // Without a session the request is dropped silently.
              session.confirmPassword("Password required", pcEntry);
         }
    }

    public final PcEntry findPcEntry(String searchedName) {
        // Linear scan with an exact, case-sensitive match. Returns the first entry with that name,
        // or null.
        for (int i = 0; i < pcEntries.size(); i++) {
            PcEntry pcEntry = (PcEntry)pcEntries.elementAt(i);
            if (pcEntry.getName().equals(searchedName)) {
                return pcEntry;
            }
        }
        return null;
    }
   
    public final void refreshConnection(ConnectionEntry conn) {
        // A null connection is ignored. Otherwise it is saved and every widget is refreshed from
        // storage.
        if (conn != null) {
            conn.save();
            applySettings();
        }
    }
  
    public final boolean saveNewPassword(PcEntry pcEntry) {
        boolean passed = false;
       
        try
        {
            // Field 2 holds the password, and a null value is treated as empty so the checks below
            // cannot throw on it.
            String newPassword = pcEntry.getField(2);
            if (newPassword == null) {
                newPassword = "";
            }
            // A ';' is rejected here, as in savePcEntry and saveConnectionEntry.
            if (newPassword.indexOf(';') >= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "NewPassword.Error", "Please remove the symbol ';' !");
            }
            else if (newPassword.length() < 6)
            {
                RemoteMidlet.mainScreen.showMessage(2, "NewPassword.Error", "Please enter a password with at least 6 characters!");
            }
            else {
                // The registered PC with the same name gets the password, not the object passed
                // in. If no PC has that name, nothing is saved and the result stays false.
                PcEntry pc = findPcEntry(pcEntry.getName());
                if (pc != null) {
                    pc.setField(2, newPassword);
                    String error = pc.save();
                    if (error != null) {
                         RemoteMidlet.mainScreen.showMessage(2, "NewPassword.Error", error);
                    }
                    else {
                        passed = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("saveNewPassword(..): failed", e);
        }

        // On any failure, including an exception, the passed entry's password field is cleared, so
        // the rejected text does not stay in the editor object.
        if (!passed) {
            pcEntry.setField(2, "");
        }
       
        return passed;
    }
   
    public final void addScannedConnectionEntry(ConnectionEntry connectionEntry) {
        try {
            // The registered PC is found by the name of the entry's current parent. If no PC has
            // that name, nothing happens.
            PcEntry pcEntry = findPcEntry(connectionEntry.getParent().getName());
            if (pcEntry != null) {
                pcEntry.addEntry(connectionEntry);
                // Adds the entry and re-parents it to the registered instance before save, so the
                // entry is already in the PC's list when save runs.
                connectionEntry.setParent(pcEntry);
                String error = connectionEntry.save();
                 if (error != null) {
                    RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error", error);
                } else {
                    // The defaulted mark is cleared only after a successful save, and then all
                    // widgets are refreshed.
                    connectionEntry.clearDefaulted();
                    applySettings();
                }
            }
        }
        catch (Exception e) {
            log.error("addScannedConnectionEntry(..): ", e);
        }
    }
   
    public final void removePcEntry(String pcName) {
         PcEntry pcEntry = findPcEntry(pcName);
         if (pcEntry != null) {
             //remove pcEntry
             pcEntry.delete();
             
           pcEntries.removeElement(pcEntry);
           
             // When the current PC is removed, the first remaining entry becomes current, or null
             // when the list is now empty.
             if (pcEntry == currentPc) {
                if (pcEntries.size() > 0) {
                    currentPc = (PcEntry)pcEntries.firstElement();
                }
                else {
                    currentPc = null;
                }
            }
         }
    }
   
    @Override
    public final int getLevel() {
        // Both level methods return the constant -1 whatever the state.
        return -1;
    }

    @Override
    public final int getMaxLevel() {
        return -1;
    }
       
    public final Vector refreshListener() {
        Vector connEntries = new Vector();
       
        for (int i = 0; i < pcEntries.size(); i++) {
            PcEntry pcEntry = (PcEntry)pcEntries.elementAt(i);
            Vector innerConnEntries = pcEntry.getEntries();
            for (int j = 0; j < innerConnEntries.size(); j++) {
                ConnectionEntry connEntry = (ConnectionEntry)innerConnEntries.elementAt(j);
                // Only connections whose field 1 is exactly "LAN" (case-sensitive) and whose field
                // 5 is non-empty are collected, from every PC and not just the current one. A LAN
                // entry with an empty field 5 is left out.
                if( connEntry.getField(1).equals("LAN") && 
                                connEntry.getField(5).length() > 0 ) {
                                               
                       connEntries.addElement(connEntry);
                 }
             }
       }
       return connEntries;
    }  

    public final Vector getOtherConnections() {
        Vector result = new Vector();
        for (int i = 0; i < pcEntries.size(); i++) {
         PcEntry pcEntry = (PcEntry)pcEntries.elementAt(i);
         Vector entries = pcEntry.getEntries();
            for (int j = 0; j < entries.size(); j++) {
                 ConnectionEntry entry = (ConnectionEntry)entries.elementAt(j);
                 // Only the current PC's selected connection is excluded. With currentPc null,
                 // every connection of every PC is returned.
                 if (pcEntry != currentPc || entry != pcEntry.getSelected()) {                     
                    result.addElement(entry);
                 }
            }
        }
        return result;
    }

    public final void updateConnectionPanel() {

         // Returns without changes when there is no session or no connection page.
         if(session != null && session.getConnectionSettings() != null) {
              try {
                   SelectableList connList = session.getConnectionSettings().getConnectionList();
                  if (connList != null) {
                    // The list is cleared and rebuilt from pcEntries, so the rows always follow
                    // the sorted order.
                    connList.clear();
                      for (int i = 0; i < pcEntries.size(); i++) {
                        PcEntry pcEntry = (PcEntry)pcEntries.elementAt(i);
                        pcEntry.getName();
                           PcEntryPanel p = new PcEntryPanel(connList, connList, pcEntry);
                            // Row events go to the session, not to this object.
                            p.setListener (session);
                          connList.addItem(p, true);
                          SelectableList subList = p.getList();                           
                          if (subList != null) {
                              subList.clear();
                            // Field 3 holds the name of the PC's selected connection. A sub-item
                            // is selected when its name equals this text exactly.
                            String selectedText = pcEntry.getField(3);
                              Vector entries = pcEntry.getEntries();
                              for (int j = 0; j < entries.size(); j++) {
                                  String nameValue = ((ConnectionEntry)entries.elementAt(j)).getName();
                                  subList.addItem(new ItemPanel(subList, subList, nameValue), true);
                                  if (nameValue.equals(selectedText)) {
                                     subList.selectItem(j);
                                  }
                              }
                           }
                          // The first row is always selected, and a later row is also selected
                          // when it is the current PC. A row that is neither is unchecked.
                          if (i == 0) {
                           connList.selectItem(0);
                          }
                          else if (pcEntry == currentPc) {
                           connList.selectItem(i);
                          }
                          else {
                              p.setChecked(false);
                          }
                      }
                   }
              }
            catch (Exception e)
            {
               log.error("updateConnectionPanel(): failed", e);
            }
         }
    }

    public final void saveConnectionStuff() {
         try {
            // No null check on the session here. A missing session or page throws, the exception
            // is logged, and the second block below still runs.
            SelectableList connList = session.getConnectionSettings().getConnectionList();

            if (connList != null) {
              // The selected PC row decides the new current PC.
              PcEntryPanel selectedEntry = (PcEntryPanel)connList.getSelectedItem();
              if(selectedEntry != null) {
                    currentPc = selectedEntry.getPc();
                  Preferences.putString("currentPcName", currentPc.getName());

                     Vector allItems = connList.getItems();
                     if (allItems != null) {
                          // Every PC row is saved with its own selected connection, not just the
                          // current one. "currentConnection" is written only for the selected row.
                          for (int i = 0; i < allItems.size(); i++) {
                              PcEntryPanel panel = (PcEntryPanel)allItems.elementAt(i);
                              ItemPanel selectedConnection = panel.getList().getSelectedItem();
                              if (selectedConnection != null) {
                                  panel.getPc().selectEntry(selectedConnection.getText());
                                  panel.getPc().save();
                                  if (panel == selectedEntry) {
                                      Preferences.putString("currentConnection", selectedEntry.getPc().getName() + ":" + selectedConnection.getText());
                                  }
                              }
                              else {
                                  // A PC with no selected sub-item loses its selection, and
                                  // "currentConnection" is removed even when that PC is not the
                                  // current one.
                                  panel.getPc().setSelected((ConnectionEntry)null);
                                  Preferences.remove("currentConnection");
                              }
                          }
                     }
                }
                else {
                   // no connection
                    currentPc = null;
                     Preferences.remove("currentPcName");
                   Preferences.remove("currentConnection");
                }
               
               // Commits and refreshes the live connection only when the connection list exists.
               Preferences.commit();
               RemoteMidlet.connection.updateConnection();
         }
        }
        catch (Exception e) {
             log.error("saveConnectionStuff(): failed", e);
        }
        
          try
         {
              // miscSettings
              LabeledCheckBox checkBoxStayConnected = session.getMiscSettings().getStayConnectedBox();
              // A missing checkbox counts as unchecked here, so "stayConnected" becomes "false".
              if (checkBoxStayConnected != null && checkBoxStayConnected.isChecked()) {
                  Preferences.putString("stayConnected", "true");
              } else {
                  Preferences.putString("stayConnected", "false");
              }
              
              LabeledCheckBox checkBoxExit = session.getMiscSettings().getExitBox();
              // The reverse of the checkboxes around it: a missing exit checkbox stores "true",
              // and only an unchecked box stores "false".
              if (checkBoxExit != null && !checkBoxExit.isChecked()) {
                  Preferences.putString("enableExit", "false");
              } else {
                  Preferences.putString("enableExit", "true");
              }

              // extra settings
              LabeledCheckBox checkBoxShowStatusBar = session.getExtraSettings().getStatusBarBox();
              if (checkBoxShowStatusBar != null && checkBoxShowStatusBar.isChecked()) {
                  Preferences.putString("showStatusBar", "true");
              } else {
                  Preferences.putString("showStatusBar", "false");
              }
              LabeledCheckBox checkBoxEnableLandscape = session.getExtraSettings().getLandscapeBox();

              if (checkBoxEnableLandscape != null && checkBoxEnableLandscape.isChecked()) {
                  Preferences.putString("enableLandscape", "true");
              } else {
                  Preferences.putString("enableLandscape", "false");
              }
              LabeledCheckBox checkBoxVibration = session.getExtraSettings().getVibrationBox();
              if (checkBoxVibration != null && checkBoxVibration.isChecked()) {
                     Preferences.putString("vibration", "true");
              } else {
                  Preferences.putString("vibration", "false");
              }
              ValueSlider valueSliderVibration = session.getExtraSettings().getVibrationSlider();
              if (valueSliderVibration != null) {
                  Preferences.putString("vibrationintensity", String.valueOf(valueSliderVibration.getValue()));
              }
                  
              ValueSlider valueSliderColour = session.getExtraSettings().getColourSlider();
              if (valueSliderColour != null) {
                  Preferences.putString("colourintensity", String.valueOf(valueSliderColour.getValue()));
              }
               LabeledCheckBox  checkBoxKeepScreenOn = session.getExtraSettings().getKeepScreenOnBox();
              ValueSlider valueSliderBrightnessScreen = session.getExtraSettings().getBrightnessSlider();
              // Brightness is saved only when both the keep-screen-on box and the brightness
              // slider exist.
              if (checkBoxKeepScreenOn != null && valueSliderBrightnessScreen != null) {
                  Preferences.putString("brightnessscreen", String.valueOf(valueSliderBrightnessScreen.getValue()));
                  // On platform type 3 the checkbox state is written at once as "on" or "off".
                  if (PlatformFacade.getPlatformType() == 3) {
                      if (checkBoxKeepScreenOn.isChecked()) {
                         Preferences.putString("keepscreenon", "on");
                      }
                      else {
                         Preferences.putString("keepscreenon", "off");
                      }
                  }
                 else {
                     // On other platforms, turning the option off while the stored value is "on"
                     // only shows a message and leaves "on" stored. For example, stored "on" with
                     // the box unchecked gives the message and no write.
                     String oldKeepScreenState = Preferences.getString("keepscreenon", "off");
                    if (checkBoxKeepScreenOn.isChecked()) {
                         Preferences.putString("keepscreenon", "on");
                     }
                     else {
                         if (oldKeepScreenState != null && oldKeepScreenState.equalsIgnoreCase("on")) {
                             RemoteMidlet.mainScreen.showMessage(1, "applykeepscreenon", "Please close TouchRemote to apply changes!");
                         }
                         else {
                             Preferences.putString("keepscreenon", "off");
                         }
                     }
                 }
              }
              // language settings
              SelectableList langList = session.getLanguageSettings().getLanguageList();
              if (langList != null) {
                   // The selected item's text is mapped back to a code, and any text not listed is
                   // stored as "en". A null selection throws, and every setting after this point
                   // is then skipped.
                   String lang = langList.getSelectedItem().getText();
                   Preferences.putString("language", (lang.equalsIgnoreCase("Deutsch") ? "de" : lang.equalsIgnoreCase("Italiano") ? "it": lang.equalsIgnoreCase("Русский") ? "ru": lang.equalsIgnoreCase("Português") ? "pt-br": lang.equalsIgnoreCase("Bosanski") ? "bs": lang.equalsIgnoreCase("Español") ? "es": lang.equalsIgnoreCase("Magyar") ? "hu": lang.equalsIgnoreCase("Suomi") ? "fi": lang.equalsIgnoreCase("Polski") ? "pl": lang.equalsIgnoreCase("Українська") ? "uk": lang.equalsIgnoreCase("ةيبرعلا") ? "ar": "en"));
              }
            
              // keyboard settings
              SelectableList layoutList = session.getMiscSettings().getKeyboardLayoutList();
              if (layoutList != null) {
                  // The title is stored as is, and applySettings later compares it against fixed
                  // layout names.
                  String value = layoutList.getSelectedItem().getTitle();
                  Preferences.putString("keyboardLayout", value);
              }
              // theme settings
              SelectableList themeList = session.getExtraSettings().getThemeList();
              if (themeList != null) {
                    String theme = themeList.getSelectedItem().getTitle();
                    // The stored theme title is compared with "Light" and "Black" by applySettings
                    // to choose a list index.
                    Preferences.putString("theme", theme);
              }
               LabeledCheckBox checkBoxShowAdvancedOptions = session.getMiscSettings().getAdvancedOptionsBox();
              if (checkBoxShowAdvancedOptions != null) {
                  Preferences.putString("showAdvancedOptions", String.valueOf(checkBoxShowAdvancedOptions.isChecked()));
                  Preferences.commit();
              }
        
              LabeledCheckBox  checkBoxDisableSwipe = session.getMiscSettings().getDisableSwipeBox();
              if (checkBoxDisableSwipe != null) {
                  Preferences.putString("disableSwipe", String.valueOf(checkBoxDisableSwipe.isChecked()));
                  Preferences.commit();
              }
           
              // beta notification
              LabeledCheckBox  checkBoxBetaNotifications = session.getMiscSettings().getBetaNotificationsBox();
              if (checkBoxBetaNotifications != null) {
                   // The old state is read before the write, so the change can be detected after
                   // the commit.
                   boolean oldNotificationState = Preferences.getBoolean("betaNotifications", false);
                  if (checkBoxBetaNotifications.isChecked()) {
                      Preferences.putString("betaNotifications", "on");
                  } else {
                      Preferences.putString("betaNotifications", "off");
                  }
                  Preferences.commit();
                  if (checkBoxBetaNotifications != null) {
                      boolean newNotificationState = Preferences.getBoolean("betaNotifications", false);
                      // An update check starts only when beta notifications go from off to on, not
                      // on every save.
                      if (!oldNotificationState && newNotificationState) {
                           new UpdateChecker(client, 0);
                      }
                  }
              }
              else {
                  // Without a beta checkbox, this commit still persists all the writes above it.
                  Preferences.commit();
              }
          }
          catch (Exception e)
          {
              log.error("leave(..): failed", e);
          }
          // Runs even when both blocks above failed, so the widgets show what was actually stored,
          // and then the app-wide settings are applied.
          applySettings();
          RemoteMidlet.applySettings();
      }
   
      public final boolean savePcEntry() {
        boolean passed = false;
        try {
            // The editor builds a fresh entry. Field 0 is the name, field 1 the text checked as
            // the display name, and field 2 the password. Null fields are treated as empty.
            PcEntry pcEntry = session.getPcEditor().buildPc();
            
            String name = pcEntry.getField(0);
            if (name == null) {
                name = "";
            }
            String hostname = pcEntry.getField(1);
            if (hostname == null) {
                hostname = "";
            }

            String password = pcEntry.getField(2);
            if (password == null) {
                 password = "";
            }

            // A ';' in any of the three fields is rejected before the other checks run.
            if (name.indexOf(';') >= 0 || hostname.indexOf(';') >= 0 || password.indexOf(';') >= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "PcEntry.Edit.Error", "Please remove the symbol ';' !");
            }
            else if (hostname.length() <= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "PcEntry.Edit.Error", "Please enter a display name for the PC!");
            }
            else if(password.length() < 6){
                 RemoteMidlet.mainScreen.showMessage(2, "PcEntry.Edit.Error", "Please enter a password with at least 6 characters!");
            }
            else {              
                String error = pcEntry.save();
                if (error != null) {
                    RemoteMidlet.mainScreen.showMessage(2, "PcEntry.Edit.Error", error);
                }
                else {
                    // An entry still marked as using defaults is new and gets registered. An
                    // edited existing entry is only saved.
                    if (pcEntry.isUsingDefaults()) {
                        registerPcEntry(pcEntry);
                    }
                    pcEntry.setUsingDefaults(false);
                    // Re-sorts because an edit may have changed the name that the order depends
                    // on.
                    pcEntries = Sorter.sort(pcEntries);
                    passed = true;
                }
            }
        }
        catch (Exception e) {
            log.error("leave(...): failed", e);
        }
        return passed;
    }

    public final boolean saveConnectionEntry() {
        boolean passed = false;
        try {
            // The editor builds the entry. Field 0 is the name, field 1 the type, field 2 the host
            // or Bluetooth ID, and field 5 the fallback.
            ConnectionEntry connectionEntry = session.getConnectionEditor().buildConnection();
            
            String name = connectionEntry.getField(0);
            if (name == null) {
                name = "";
            }
            String hostname = connectionEntry.getField(2);
            if (hostname == null) {
                hostname = "";
            }
            String type = connectionEntry.getField(1);
            if (type == null) {
                // A null type becomes lowercase "lan", which matches none of the upper-case tests
                // below. Such an entry gets no name prefix and no host check.
                type = "lan";
            }

            // field 3 is read but its value is not used
            connectionEntry.getField(3);

            String fallback = connectionEntry.getField(5);
            if (fallback == null) {
                fallback = "";
            }

            // An empty name is built from the type and the host. For example, type "INET" with
            // host "myhost" gives "Inet myhost". An unknown type gives just the host.
            if (name.length() <= 0) {
                if (type.equals("LAN")) {
                    name = "LAN ";
                } else if (type.equals("INET")) {
                     name = "Inet ";
                } else if (type.equals("BT")) {
                     name = "BT ";
                }
                name += hostname;
            }

            if (name.indexOf(';') >= 0 || hostname.indexOf(';') >= 0 || fallback.indexOf(';') >= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error", "Please remove the symbol ';' !");
            } else if ((type.equals("LAN") || type.equals("INET")) && hostname.length() <= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error", "Please enter an IP or hostname!");
            } else if (type.equals("BT") && hostname.length() <= 0) {
                RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error", "Please enter a Bluetooth ID!");
            } else {
                 String error = connectionEntry.save();
                if (error != null) {
                    RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error", error);
                }
                else {
                    // A new entry joins its parent's list only after a successful save.
                    if (connectionEntry.isUsingDefaults()) {
                         connectionEntry.getParent().addEntry(connectionEntry);
                    }
                    connectionEntry.clearDefaulted();
                    updateConnectionPanel();
                   
                    // The warning comes after the entry is saved and does not change the result.
                    // The method still returns true for a name that is not a valid address.
                    if (ConnectionManager.isEnabled() && (type.equals("LAN") || type.equals("INET")) && !new ServerAddress(hostname).isValid()) {
                           RemoteMidlet.mainScreen.showMessage(2, "ConnectionEntry.Edit.Error",
                                   "You entered a Host Name instead of an IP address. Please be advised that due to a bug in Java Runtime Environment of your device this can cause a crash of TouchRemote if the Host Name cannot be resolved while trying to connect.");
                     }

                    passed = true;
                }
            }
        }
        catch (Exception e) {
            log.error("leave(...): failed", e);
        }
        return passed;
    }
   
    public final PcEntry getCurrentPc() {
        // May be null. See the field for when that happens.
        return currentPc;
    }
}
