/*
 * Runs the settings screen as three views: the tabbed pages, the PC editor and the connection
 * editor. Each editor sits in its own FlingContainer above a Cancel and Save pair. The visibility
 * of the two editor scroll panes records which view is active, and the show and edit methods
 * switch that visibility and request a repaint. Clicks and the back key arrive in onCommand, entry
 * events in handleEvent, and dialog answers in accept, which carries out deletes and password
 * changes through the controller set by setCurrentPc. The widgets are built in createContent, so
 * most methods assume it has run.
 */
package de.a.a.c.settings;

import de.bravemex.android.ContentView;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.DialogPanel;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.LoadablePanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.a.a.screens.ValueFilter;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.valleria.ScanManager;

/**
 * Entry point for all the Settings.
 *
 * Besides the setting pages ({@link ConnectionSettingsPage}, {@link InterfacePage},
 * {@link LanguageSettingsPage} and {@link MiscSettingsPage}) it holds the
 * editors for PCs and connections. See {@link PcEditPanel} and
 * {@link ConnectionEditPanel}
 * 
 */
public class SettingsScreen
extends LoadablePanel
implements ValueFilter, CommandReceiver
{

    /**
     * Set by the constructor. PcListScreen reads it to route its button clicks here, so a later
     * SettingsScreen takes over those clicks.
     */
    static protected SettingsScreen instance;

    private static Logger LOG = LoggerFactory.getLogger(SettingsScreen.class);

    private ConnectionEditPanel connectionEditor;
    private FlingContainer connectionScrollPane;
    private TextButton connectionCancelButton;
    private TextButton connectionSaveButton;

    private ConnectionSettingsPage connectionSettingsPage;
    private InterfacePage extraSettings;
    private LanguageSettingsPage languageSettingsPage;
    private MiscSettingsPage miscSettingsPage;

    private PcEditPanel pcEditor;
    private FlingContainer pcScrollPane;
    private TextButton pcCancelButton;
    private TextButton pcSaveButton;

    /**
     * Controller from the de.a.a.settings package, not this class. It is null until setCurrentPc,
     * and showPcList, accept, the Back command and both save commands call it, so setCurrentPc
     * must come first.
     */
    private de.a.a.settings.SettingsScreen currentPc = null;

    private PasswordPanel passwordEditor;


    public SettingsScreen(RemoteMidlet app)
    {
        super(new LocalizedText("SETTINGS"), app);

        // Drops the last entry of the inherited menu list, and throws if that list is empty.
        menuItems.removeElementAt(menuItems.size() - 1);

        passwordEditor = new PasswordPanel(this, this);
        passwordEditor.setVisible(true);
        passwordEditor.setListener((CommandReceiver)this);

        instance = this;
    }


    private void showPcList()
    {
        // Returns from the PC editor to the tabs, refreshing the controller's connection panel
        // before the tabs reappear.
        currentPc.updateConnectionPanel();

        pcScrollPane.setVisible(false);
        pcSaveButton.setVisible(false);
        pcCancelButton.setVisible(false);

        pageList.setVisible(true);
        content.setVisible(true);
        requestRepaint();
    }


    private void showConnectionList()
    {
        // Leaves the connection editor for the PC editor, reloading that editor's connection list
        // before it is shown again.
        pcEditor.updateConnectionList();

        pcScrollPane.setVisible(true);
        pcCancelButton.setVisible(true);
        pcSaveButton.setVisible(true);

        connectionScrollPane.setVisible(false);
        connectionSaveButton.setVisible(false);
        connectionCancelButton.setVisible(false);

        requestRepaint();
    }


    private void editConnection(ConnectionEntry connection)
    {
        // pageList and content are hidden so that only the connection editor and its buttons show.
        // The PC editor's widgets are hidden too, and showConnectionList brings them back.
        connectionEditor.setConnection(connection);
        pageList.setVisible(false);
        content .setVisible(false);
        // Scrolling to the start each time keeps a new edit from opening at an earlier scroll
        // position.
        connectionScrollPane.scrollToStart();
        connectionScrollPane.setVisible(true);
        connectionCancelButton.setVisible(true);
        connectionSaveButton.setVisible(true);
        pcScrollPane.setVisible(false);
        pcSaveButton.setVisible(false);
        pcCancelButton.setVisible(false);
        requestRepaint();
    }


    private void editPc(PcEntry pc)
    {
        // pc is null when coming from Add PC manually. The tab widgets are hidden, and the
        // connection editor's widgets are left as they are.
        pcEditor.setPc(pc);
        pageList.setVisible(false);
        content.setVisible(false);
        pcScrollPane.scrollToStart();
        pcScrollPane.setVisible(true);
        pcCancelButton.setVisible(true);
        pcSaveButton.setVisible(true);
        requestRepaint();
    }


    //== API ================================================================

    public final ConnectionSettingsPage getConnectionSettings()
    {
        return connectionSettingsPage;
    }


    //== LoadablePanel overrides ============================================
    
    @Override
    public final void layout()
    {
        super.layout();

        // Each editor gets a full-width Cancel and Save row. With width 480, height 800 and
        // scale(50) of 50, Cancel is 240x50 at (x, posY + 750) and Save is at (x + 240, posY +
        // 750). With a 60 px header, the scroll pane spans posY + 60 to posY + 750, a height of
        // 690.
        int width = this.width;
        int x = posX;
        // The null checks let layout run before createContent has built these widgets.
        if (pcSaveButton != null && pcCancelButton != null) {
            pcCancelButton.setSize(width / 2, MainScreen.scale(50));
            pcSaveButton  .setSize(width / 2, MainScreen.scale(50));
            pcCancelButton.setPosition( x, posY + height - pcCancelButton.getHeight());
            pcSaveButton  .setPosition( x + pcCancelButton.getWidth(),
                                        posY + height - pcSaveButton.getHeight());
        }
        int y = 0;
        if (header.isVisible()) {
            y = header.getHeight();
        }
        if (pcScrollPane != null) {
            // The pane height uses pcCancelButton's height, which exists whenever pcScrollPane
            // does, since createContent creates both.
            pcScrollPane.setBounds(x, posY + y, width, height - y - pcCancelButton.getHeight());
        }

        if (connectionCancelButton != null && connectionSaveButton != null) {
            connectionCancelButton.setSize(width / 2, MainScreen.scale(50));
            connectionSaveButton  .setSize(width / 2, MainScreen.scale(50));
            connectionCancelButton.setPosition( x, posY + height - connectionCancelButton.getHeight());
            connectionSaveButton  .setPosition( x + connectionCancelButton.getWidth(),
                                                posY + height - connectionSaveButton.getHeight());
        }
        if (connectionScrollPane != null) {
            connectionScrollPane.setBounds(x, posY + y, width, height - y - connectionCancelButton.getHeight());
        }
    }


    //== public API =========================================================
    
    public final void setCurrentPc(de.a.a.settings.SettingsScreen pc)
    {
        currentPc = pc;
        // The controller is this screen's menu: once the pages are loaded, it fills their widgets.
        menu = pc;
    }


    /**
     * A null pc is ignored. Otherwise the editor is seeded with pc, and the dialog's Save answer
     * comes back to accept. accept builds an entry from the editor, hands it to the controller,
     * and reconnects only if the controller accepts it.
     */
    public final void confirmPassword(String title, PcEntry pc)
    {
        if (pc != null) {
            passwordEditor.setPc(pc);
            RemoteMidlet.mainScreen.showDialogWithCallback("Password", title, passwordEditor, this, pc);
        }
    }


    //== Implementation of EventHandlers ====================================

    @Override
    public final boolean handlesKey(int key)
    {
        boolean result = false;

        // Only the back key is consumed. It takes the same path as a Back command, so it leaves
        // the editors one level at a time and is ignored while a dialog is open.
        if (key == ContentView.KEY_BACK) {
            onCommand("Back");
            result = true;
        }

        return result;
    }


    @Override
    public final boolean handleEvent(String eventCode, Object data)
    {
        // Prefix tests run in this order. The delete branches put the entry names into the dialog
        // command so accept can recover them: for a PC named Office, the command is
        // PcEntry.Delete.Office.
        if (eventCode.startsWith("PcEntry.Delete")) {
            PcEntry pc = (PcEntry)data;
            DialogPanel dialog = new DialogPanel(app);
            dialog.showOptions(0, "PcEntry.Delete." + pc.getName(), "Delete PC", new String[] {"Delete " + pc.getAddress() + "?"}, null);
            dialog.setListener((ValueFilter)this);
            RemoteMidlet.mainScreen.showDialogBox(dialog);
        } else if (eventCode.startsWith("PcEntry.Edit")) {
            editPc((PcEntry)data);
        } else if (eventCode.equals("PcEntry.AddConnection")) {
            PcEntry pc = (PcEntry)data;
            editConnection(new ConnectionEntry(pc));
        } else if (eventCode.startsWith("ConnectionEntry.Delete")) {
            ConnectionEntry connection = (ConnectionEntry)data;
            DialogPanel dialog = new DialogPanel(app);
            dialog.showOptions(0, "ConnectionEntry.Delete." + connection.getParent().getName() + ":" + connection.getName(), "Delete Connection", new String[] {"Delete " + connection.getName() + "?"}, null);
            dialog.setListener((ValueFilter)this);
            RemoteMidlet.mainScreen.showDialogBox(dialog);
        } else if (eventCode.startsWith("ConnectionEntry.Edit")) {
            editConnection((ConnectionEntry)data);
        }

        // Every event code, matched or not, is reported as handled.
        return true;
    }


    @Override
    public final boolean accept(String command, String shortTitle, Object data)
    {
        boolean result = true;

        if (command.startsWith("PcEntry.Delete") && shortTitle.endsWith("Dialog.Yes")) {
            // 15 is the length of PcEntry.Delete. with its trailing dot, so key is the PC name the
            // command was built with in handleEvent.
            String key = command.substring(15);
            RemoteMidlet.preferences.removePcEntry(key);
            currentPc.updateConnectionPanel();
        } else if (command.startsWith("ConnectionEntry.Delete") && shortTitle.endsWith("Dialog.Yes")) {
            // 23 is the length of ConnectionEntry.Delete. with its trailing dot. For
            // ConnectionEntry.Delete.Office:ssh, key is Office:ssh, pcKey is Office and conKey is
            // ssh. The split is at the first colon, so the PC name must not contain a colon.
            String key = command.substring(23);
            int idx = key.indexOf(':');
            String pcKey = key.substring(0, idx);
            String conKey = key.substring(idx + 1);
            RemoteMidlet.preferences.removeConnectionEntry(pcKey, conKey);
            // Assumes the deleted connection belongs to the PC open in pcEditor. It is removed
            // there as well as from preferences, and then both the editor list and the
            // controller's panel are refreshed.
            pcEditor.pc.removeEntry(conKey);
            pcEditor.updateConnectionList();
            currentPc.updateConnectionPanel();
        } else if (shortTitle.startsWith("Password") && shortTitle.endsWith("Save")) {
            PcEntry pc = passwordEditor.buildPc();
            // Here result carries the controller's answer instead of true, and the reconnect
            // follows only a saved password.
            result = currentPc.saveNewPassword(pc);
            if (result) {
                RemoteMidlet.connection.reconnect();
            }
        }

        return result;
    }


    @Override
    public final boolean onCommand(String command)
    {
        if (command.equals("Back")) {
            // Back does nothing while a dialog is open. Otherwise the PC pane is tested first;
            // editConnection hides that pane, so the connection case is reached from the
            // connection editor. With neither editor showing, the Settings.Back action runs and
            // the controller saves.
            if (!MainScreen.dialogs.hasDialogs()) {
                if (pcScrollPane.isVisible()) {
                    showPcList();
                } else if (connectionScrollPane.isVisible()) {
                    showConnectionList();
                } else {
                    app.handleAction("Settings.Back");

                    currentPc.saveConnectionStuff();
                }
            }
        } else if (command.equals("Message.AddPC")) {
            editPc(null);
        } else if (command.equals("Message.ScanNetwork")) {
            ScanManager.startNetworkScan();
        } else if (command.equals("Message.ScanBluetooth")) {
            ScanManager.startBluetoothScan();
        } else if (command.equals("PcEntry.Cancel")) {
            showPcList();
        } else if (command.equals("PcEntry.Save")) {
            // The editor stays open when the controller rejects the save.
            if (currentPc.savePcEntry()) {
                showPcList();
            }
        } else if (command.equals("ConnectionEntry.Cancel")) {
            showConnectionList();
        } else if (command.equals("ConnectionEntry.Save")) {
            if (currentPc.saveConnectionEntry()) {
                showConnectionList();
            }
        }

        return true;
    }


    @Override
    public final void setVisible(boolean isVisible)
    {
        // startLoading is called on every visibility change, including hiding, before the base
        // class sees it.
        startLoading();
        super.setVisible(isVisible);
    }


    public final de.a.a.settings.SettingsScreen getPcStore()
    {
        return currentPc;
    }


    @Override
    protected final void createContent()
    {
        if (LOG.isDebugEnabled()) {
            timestamp = System.currentTimeMillis();
        }

        // The base call runs first so that content exists before the tabs are added. Tab order is
        // connection, interface, language, misc.
        super.createContent();

        // ===== SETTINGS PAGES =====
        content.addTab(connectionSettingsPage = new ConnectionSettingsPage(app, this));
        content.addTab(extraSettings = new InterfacePage(app, this));
        content.addTab(languageSettingsPage = new LanguageSettingsPage(app, this));
        content.addTab(miscSettingsPage = new MiscSettingsPage(app, this));

        // ===== PC EDIT MODE =====
        pcEditor = new PcEditPanel(this, this);
        pcEditor.setListener((CommandReceiver)this);
        pcEditor.setVisible(true);
        // Editors are direct children of this screen, outside content, so hiding content in editPc
        // or editConnection leaves them free to show.
        pcScrollPane = new FlingContainer(this, pcEditor, app);
        addChild((BaseComponent)pcScrollPane);

        // The first argument is the command that onCommand matches, and clicks arrive there
        // because this screen is the click listener.
        pcCancelButton = new TextButton("PcEntry.Cancel", new LocalizedText("Cancel"), null, RemoteMidlet.instance, this, Theme.iconBase);
        pcCancelButton.setFont(MainScreen.fontMediumBold);
        pcCancelButton.setColors(Theme.iconBase);
        pcCancelButton.setBackground(Theme.bevelLight);
        pcCancelButton.setClickListener((CommandReceiver)this);
        addChild(pcCancelButton);

        pcSaveButton = new TextButton("PcEntry.Save", new LocalizedText("Save"), null, RemoteMidlet.instance, this, Theme.iconBase);
        pcSaveButton.setBackground(Theme.bevelLight);
        pcSaveButton.setFont(MainScreen.fontMediumBold);
        pcSaveButton.setColors(Theme.iconBase);
        pcSaveButton.setClickListener((CommandReceiver)this);
        addChild(pcSaveButton);

        // ===== CONNECTION EDIT MODE =====
        connectionEditor = new ConnectionEditPanel(this);
        connectionEditor.setVisible(true);
        connectionScrollPane = new FlingContainer(this, connectionEditor, app);
        addChild((BaseComponent)connectionScrollPane);

        connectionCancelButton = new TextButton("ConnectionEntry.Cancel", new LocalizedText("Cancel"), null, RemoteMidlet.instance, this, Theme.iconBase);
        connectionCancelButton.setFont(MainScreen.fontMediumBold);
        connectionCancelButton.setColors(Theme.iconBase);
        connectionCancelButton.setBackground(Theme.bevelLight);
        connectionCancelButton.setClickListener((CommandReceiver)this);
        addChild(connectionCancelButton);

        connectionSaveButton = new TextButton("ConnectionEntry.Save", new LocalizedText("Save"), null, RemoteMidlet.instance, this, Theme.iconBase);
        connectionSaveButton.setBackground(Theme.bevelLight);
        connectionSaveButton.setFont(MainScreen.fontMediumBold);
        connectionSaveButton.setColors(Theme.iconBase);
        connectionSaveButton.setClickListener((CommandReceiver)this);
        addChild(connectionSaveButton);

        LOG.isDebugEnabled();
    }


    //== Getters / Setters ==================================================

    public final PcEditPanel getPcEditor()
    {
        return pcEditor;
    }


    public final ConnectionEditPanel getConnectionEditor()
    {
        return connectionEditor;
    }


    public final LanguageSettingsPage getLanguageSettings()
    {
        return languageSettingsPage;
    }


    public final MiscSettingsPage getMiscSettings()
    {
        return miscSettingsPage;
    }


    public final InterfacePage getExtraSettings()
    {
        return extraSettings;
    }
}
