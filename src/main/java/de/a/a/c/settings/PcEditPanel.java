/*
 * Edits one PcEntry and lists its connections. setPc either loads an existing entry or creates a
 * new one bound to the store, sets isNew and relayouts. updateConnectionList rebuilds the list
 * from the entry's connections. Commands from this panel, such as the Add Connection button's,
 * reach the listener with a "PcEntry." prefix and the entry as source. isNew decides whether
 * choosing a connection saves at once and, through buildPc, whether the entry is marked as using
 * defaults.
 */
package de.a.a.c.settings;

import de.bravemex.platform.DisplayFacade;
import de.a.remote.RemoteMidlet;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SelectableList;
import de.a.a.screens.StringCallback;
import de.a.a.screens.TextButton;
import de.a.a.screens.TextInput;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Form for one Pc and its connections. Picking a connection stores its name in field 3 and saves
 * at once, unless the PC is new (Save stores it). The other fields are only written by buildPc.
 */
public class PcEditPanel extends ScrollSource implements CommandReceiver, StringCallback {
    private static Logger log = LoggerFactory.getLogger(PcEditPanel.class);
    /**
     * Button height applied to the Add Connection button on every layout pass.
     */
    static final int buttonHeight = MainScreen.scale(60);
    PcEntry pc;
    CommandReceiver listener;
    int padding = MainScreen.scale(15);
    /**
     * True only after setPc(null) has created a fresh entry; setPc with an existing entry resets
     * it to false.
     */
    boolean isNew = false;
    SettingsScreen context;
    de.a.a.settings.SettingsScreen store;
    MessageLabel titleField;
    TextInput nameField;
    TextInput displayNameField;
    TextInput passwordField;
    MessageLabel connectionTypeField;
    SelectableList connectionList;
    TextButton addButton;

    public void setListener(CommandReceiver listener) {
        this.listener = listener;
    }

    /**
     * Loads pc into the form, or with null starts a new entry from the store with empty inputs and
     * hints. In both cases it then relayouts and notifies the owner.
     */
    public void setPc(PcEntry pc) {
        if(pc != null) {
            this.pc = pc;
            this.isNew = false;
            this.titleField.setRichLine(new LocalizedText("Edit PC"));
            // Names starting with "name_not_set#" are placeholders. The input stays empty with a
            // hint, and buildPc keeps the placeholder because it skips empty names.
            if(pc.getField(0).startsWith("name_not_set#")) {
                this.nameField.setText("");
                this.nameField.setHint(new LocalizedText("- Added automatically -"));
            } else {
                this.nameField.setText(pc.getField(0));
            }

            this.displayNameField.setText(pc.getField(1));
            this.passwordField.setText(pc.getField(2));
            this.updateConnectionList();
        } else {
            this.pc = new PcEntry(this.store);
            this.isNew = true;
            this.titleField.setRichLine(new LocalizedText("New PC"));
            this.nameField.setText("");
            this.nameField.setHint(new LocalizedText("- Added automatically -"));
            this.displayNameField.setText("");
            this.displayNameField.setHint(new LocalizedText("Name of your choice"));
            this.passwordField.setText("");
            this.passwordField.setHint(new LocalizedText("Same as entered in PC Software"));
            // A new entry has no connections, so the list is emptied instead of rebuilt.
            this.connectionList.selectItem(0);
            this.connectionList.clear();
        }

        this.layout();
        this.owner.update();
    }

    @Override
    public boolean handleEvent(String command, Object source) {
        return true;
    }

    @Override
    public void accept(String value) {
        this.pc.setField(3, value);
        if(!this.isNew) {
            this.pc.save();
        }
    }

    @Override
    public boolean onCommand(String command) {
        // For example, AddConnection reaches the listener as "PcEntry.AddConnection". Without a
        // listener the command counts as handled.
        return this.listener != null?this.listener.handleEvent("PcEntry." + command, this.pc):true;
    }

    @Override
    public void layout() {
        // Inputs are at most 100 mm wide and centred. The title spans the full width, and the
        // heading and list are measured at innerWidth.
        int innerWidth = this.width - (this.padding * 2);
        int fieldWidth = Math.min(innerWidth, DisplayFacade.toPixelsFromMm(100.0F));
        int left = this.posX + (this.width - fieldWidth) / 2;
        int y = this.posY + this.padding;
        this.titleField.setBounds(this.posX, y, this.width, this.titleField.getHeight(this.width));
        y += this.titleField.getHeight() + this.padding;
        this.nameField.setBounds(left, y, fieldWidth, this.nameField.getPreferredHeight());
        y += this.nameField.getHeight() + this.padding;
        this.displayNameField.setBounds(left, y, fieldWidth, this.displayNameField.getPreferredHeight());
        y += this.displayNameField.getHeight() + this.padding;
        this.passwordField.setBounds(left, y, fieldWidth, this.passwordField.getPreferredHeight());
        y += this.passwordField.getHeight() + this.padding * 2;
        this.connectionTypeField.setBounds(left, y, fieldWidth, this.connectionTypeField.getHeight(innerWidth));
        y += this.connectionTypeField.getHeight() + this.padding;
        this.connectionList.setBounds(left, y, fieldWidth, this.connectionList.getPreferredSize(innerWidth));
        y += this.connectionList.getHeight() + this.padding;
        this.addButton.setSize(this.addButton.getPreferredWidth(), PcEditPanel.buttonHeight);
        // centerAt takes the button's centre, so adding half its height puts the button's top at
        // y, centred horizontally in the panel.
        this.addButton.centerAt(this.posX + this.width / 2, y + this.addButton.getHeight() / 2);
    }

    /**
     * Clears the list, then adds one ConnectionEntryPanel per connection in entry order. A
     * connection's index in getEntries therefore equals its list position, which is what
     * selectItem receives. A connection whose name equals field 3 is selected.
     */
    public void updateConnectionList() {
        try {
            if(this.connectionList != null) {
                this.connectionList.clear();
                if(this.pc != null) {
                    String selectedName = this.pc.getField(3);
                    Vector entries = this.pc.getEntries();

                    for(int index = 0; index < entries.size(); ++index) {
                        ConnectionEntry connection = (ConnectionEntry)entries.elementAt(index);
                        String name = connection.getName();
                        ConnectionEntryPanel entry = new ConnectionEntryPanel(this.connectionList, this.connectionList, connection);
                        // Each connection row reports to the settings screen, not to this panel.
                        entry.setListener((CommandReceiver) this.context);
                        this.connectionList.addItem(entry, true);
                        if(name.equals(selectedName)) {
                            this.connectionList.selectItem(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while rebuilding is logged, and the list keeps whatever rows were added
            // before the failure.
            log.error("updatePcEntryPanel(): failed", e);
        }

    }

    /**
     * Writes the inputs into the stored entry and returns it. The name is overwritten only when
     * non-empty, while the display name and password are always written, even when empty.
     */
    public PcEntry buildPc() {
        this.pc.setUsingDefaults(this.isNew);
        if(this.nameField.getText().length() > 0) {
            this.pc.setField(0, this.nameField.getText());
        }

        this.pc.setField(1, this.displayNameField.getText());
        this.pc.setField(2, this.passwordField.getText());
        return this.pc;
    }

    /**
     * Builds the children once. The name input is disabled, so only setPc fills it.
     */
    public PcEditPanel(ContainerPanel parent, SettingsScreen context) {
        super(parent);
        this.context = context;
        this.store = context.getPcStore();
        this.titleField = new MessageLabel("<title>", this);
        this.titleField.setFont(MainScreen.fontMediumBold);
        this.titleField.setVisible(true);
        this.addChild(this.titleField);
        this.nameField = new TextInput(new LocalizedText("Name"), 20);
        this.nameField.disable();
        this.nameField.setVisible(true);
        this.addChild(this.nameField);
        this.displayNameField = new TextInput(new LocalizedText("Display Name"), 20);
        this.displayNameField.setVisible(true);
        this.addChild(this.displayNameField);
        this.passwordField = new TextInput(new LocalizedText("Password"), 65536, (byte)0);
        this.passwordField.setVisible(true);
        this.addChild(this.passwordField);
        this.connectionTypeField = new MessageLabel(new LocalizedText("Connections"), this);
        this.connectionTypeField.setFont(MainScreen.fontNormal);
        this.connectionTypeField.setHorizontalAlign(1);
        this.connectionTypeField.setVisible(true);
        this.addChild(this.connectionTypeField);
        this.connectionList = new SelectableList(this);
        this.connectionList.setVisible(true);
        this.connectionList.setListener((StringCallback) this);
        this.addChild((BaseComponent) this.connectionList);
        // The button carries the command AddConnection and has this panel as its click listener.
        this.addButton = new TextButton("AddConnection", new LocalizedText("Add Connection"), (String)null, RemoteMidlet.instance, this);
        this.addButton.setClickListener((CommandReceiver) this);
        this.addButton.setVisible(true);
        this.addButton.setFont(MainScreen.fontNormalBold);
        this.addButton.setPadding(this.padding);
        this.addButton.setSize(this.addButton.getPreferredWidth(), MainScreen.shortSide / 7);
        this.addChild(this.addButton);
    }

    @Override
    public int getOffset(int availableWidth, int availableHeight) {
        int innerWidth = availableWidth - (this.padding * 2);
        int total = this.padding + this.titleField.getHeight(availableWidth) + this.padding + this.nameField.getPreferredHeight() + this.padding + this.displayNameField.getPreferredHeight() + this.padding + this.passwordField.getPreferredHeight() + this.padding + this.connectionTypeField.getHeight(innerWidth) + this.padding;
        return this.connectionList.getPreferredSize(innerWidth) + this.padding + total + (MainScreen.shortSide / 7 + this.padding * 3);
    }
}
