/*
 * Edits one ConnectionEntry through a form. setConnection copies the entry's fields into the
 * inputs, the type list's choice drives accept, which shows only the inputs that fit that type,
 * and buildConnection writes the inputs back into the same entry and returns it. Field 0 holds the
 * name, 1 the type key "LAN", "BT" or "INET", 2 the IP or Bluetooth ID, 3 the encrypted flag
 * written as text, 4 the hostname and 5 the MAC. layout places the visible children from top to
 * bottom, and getOffset adds up the same heights for scrolling, so the two must change together.
 * The type list's positions depend on whether the platform has Bluetooth.
 */
package de.a.a.c.settings;

import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.PlatformFacade;
import de.a.a.settings.ConnectionEntry;
import de.valleria.ServerAddress;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SelectableList;
import de.a.a.screens.StringCallback;
import de.a.a.screens.TextInput;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class ConnectionEditPanel extends ScrollSource implements StringCallback {
    private static Logger log = LoggerFactory.getLogger(ConnectionEditPanel.class);
    /**
     * Entry being edited. setConnection sets it and buildConnection changes it in place, so
     * buildConnection needs an earlier setConnection with a non-null entry.
     */
    ConnectionEntry connection;
    /**
     * Gap in pixels between rows, taken from MainScreen.scale(15) in the constructor.
     */
    int padding;
    MessageLabel title;
    TextInput nameField;
    LabeledCheckBox encryptedCheckbox;
    MessageLabel typeChoice;
    /**
     * Holds LAN at position 0, then BT only when the platform has Bluetooth, then INET. Without
     * Bluetooth, INET sits at position 1.
     */
    SelectableList typeList;
    TextInput ipField;
    TextInput hostnameField;
    TextInput bluetoothIdField;
    TextInput macField;

    /**
     * Loads the form from connection. A null argument leaves the panel and its stored entry
     * untouched. The method ends with accept on the stored type, so visibility and layout match
     * the entry.
     */
    public void setConnection(ConnectionEntry connection) {
        if(connection != null) {
            this.connection = connection;
            // isUsingDefaults picks the title: an entry that still uses defaults is shown as new.
            if(connection.isUsingDefaults()) {
                this.title.setRichLine(new LocalizedText("New Connection"));
            } else {
                this.title.setRichLine(new LocalizedText("Edit Connection"));
            }

            this.nameField.setText(connection.getField(0));
            // Bluetooth entries keep only the ID in field 2. The network inputs are blanked so
            // that text from an earlier entry cannot end up in buildConnection.
            if(connection.getField(1).equals("BT")) {
                this.bluetoothIdField.setText(connection.getField(2));
                this.ipField.setText("");
                this.hostnameField.setText("");
                this.macField.setText("");
                this.typeList.selectItem(1);
            } else {
                // Any type other than BT fills the network inputs, and a type that is neither BT
                // nor INET selects LAN at position 0.
                this.ipField.setText(connection.getField(2));
                this.hostnameField.setText(connection.getField(4));
                this.bluetoothIdField.setText("");
                this.macField.setText(connection.getField(5));
                // INET is matched ignoring case here, while accept and buildConnection compare
                // exact strings.
                if(connection.getField(1).equalsIgnoreCase("INET")) {
                    // without Bluetooth the list has no BT item, so Internet is the second one
                    this.typeList.selectItem(PlatformFacade.hasBluetooth() ? 2 : 1);
                } else {
                    this.typeList.selectItem(0);
                }
            }

            // The label follows the loaded text: text that ServerAddress.isValidHost accepts gets
            // the IP label, and anything else gets the Hostname label.
            if(ServerAddress.isValidHost(this.hostnameField.getText())) {
                this.hostnameField.setLabel(new LocalizedText("IP (optional)"));
            } else {
                this.hostnameField.setLabel(new LocalizedText("Hostname (optional)"));
            }

            // An empty MAC keeps the input hidden. accept repeats this check for every type other
            // than BT.
            if(this.macField.getText().equals("")) {
                this.macField.setVisible(false);
            } else {
                this.macField.setVisible(true);
            }

            // The checkbox mirrors isEnabled rather than reading field 3 directly.
            if(connection.isEnabled()) {
                this.encryptedCheckbox.setChecked(true);
            } else {
                this.encryptedCheckbox.setChecked(false);
            }

            this.accept(connection.getField(1));
        }

    }

    /**
     * Maps the selected list position back to a type key, writes the inputs into the stored entry
     * and returns that same object. Position 1 means BT with Bluetooth and INET without it.
     * Position 2 exists only with Bluetooth. Any other index stays LAN.
     */
    public ConnectionEntry buildConnection() {
        String type = "LAN";
        if(this.typeList.getSelectedIndex() == 1) {
            if(PlatformFacade.hasBluetooth()) {
                type = "BT";
            } else {
                type = "INET";
            }
        } else if(this.typeList.getSelectedIndex() == 2) {
            type = "INET";
        }

        this.connection.setField(1, type);
        String name = this.nameField.getText();
        // An empty name is replaced by the type's prefix plus its address text. For example, INET
        // with IP text "host" gives "Inet host".
        if(name.length() <= 0) {
            if(type.equals("BT")) {
                name = "BT " + this.bluetoothIdField.getText();
            } else if(type.equals("INET")) {
                name = "Inet " + this.ipField.getText();
            } else {
                name = "LAN " + this.ipField.getText();
            }
        }

        this.connection.setField(0, name);
        // For BT only field 2 is written, so a hostname stored earlier in field 4 stays in the
        // entry.
        if(type.equals("BT")) {
            this.connection.setField(2, this.bluetoothIdField.getText());
        } else {
            this.connection.setField(2, this.ipField.getText());
            this.connection.setField(4, this.hostnameField.getText());
        }

        // Field 3 stores the checkbox as the text "true" or "false".
        String encrypted = this.encryptedCheckbox.isChecked()?"true":"false";
        this.connection.setField(3, encrypted);
        // Field 5 is written for every type, even when the MAC text is empty.
        this.connection.setField(5, this.macField.getText());
        return this.connection;
    }

    @Override
    public void layout() {
        // Inputs are capped at 100 mm wide and centred. For example, with width 1000, padding 15
        // and 100 mm equal to 600 px, fieldWidth is min(970, 600) = 600 and left is posX + 200.
        int fieldWidth = Math.min(this.width - (this.padding * 2), DisplayFacade.toPixelsFromMm(100.0F));
        int left = this.posX + (this.width - fieldWidth) / 2;
        int y = this.posY + this.padding;
        // The title spans the full panel width, unlike the centred inputs below it.
        this.title.setBounds(this.posX, y, this.width, this.title.getHeight(this.width));
        y += this.title.getHeight() + this.padding;
        this.nameField.setBounds(left, y, fieldWidth, this.nameField.getPreferredHeight());
        y += this.nameField.getHeight() + this.padding;
        this.typeChoice.setBounds(left, y, fieldWidth, this.typeChoice.getHeight(this.width));
        y += this.typeChoice.getHeight() + this.padding;
        this.typeList.setBounds(left, y, fieldWidth, this.typeList.getPreferredSize(this.width));
        y += this.typeList.getHeight() + this.padding;
        // Hidden inputs take no space, and each visible address input gets a double gap below it.
        if(this.ipField.isVisible()) {
            this.ipField.setBounds(left, y, fieldWidth, this.ipField.getPreferredHeight());
            y += this.ipField.getHeight() + this.padding * 2;
        }

        if(this.hostnameField.isVisible()) {
            this.hostnameField.setBounds(left, y, fieldWidth, this.ipField.getPreferredHeight());
            y += this.hostnameField.getHeight() + this.padding * 2;
        }

        if(this.bluetoothIdField.isVisible()) {
            this.bluetoothIdField.setBounds(left, y, fieldWidth, this.bluetoothIdField.getPreferredHeight());
            y += this.bluetoothIdField.getHeight() + this.padding * 2;
        }

        this.encryptedCheckbox.setBounds(left, y, fieldWidth, this.encryptedCheckbox.getPreferredSize(this.width));
        y += this.encryptedCheckbox.getHeight() + this.padding;
        // The MAC input sits two paddings below the checkbox: one is added after the checkbox and
        // one here.
        if(this.macField.isVisible()) {
            y += this.padding;
            this.macField.setBounds(left, y, fieldWidth, this.macField.getPreferredHeight());
        }

    }

    @Override
    public void accept(String type) {
        if(type.equals("BT")) {
            this.ipField.setVisible(false);
            this.hostnameField.setVisible(false);
            this.bluetoothIdField.setVisible(true);
            this.macField.setVisible(false);
        } else {
            this.bluetoothIdField.setVisible(false);
            this.ipField.setVisible(true);
            if(!this.hostnameField.getText().equals("")) {
                this.hostnameField.setVisible(true);
            } else {
                this.hostnameField.setVisible(false);
            }

            if(this.macField.getText().equals("")) {
                this.macField.setVisible(false);
            } else {
                this.macField.setVisible(true);
            }
        }

        this.layout();
        this.owner.update();
    }

    @Override
    public int getOffset(int availableWidth, int availableHeight) {
        int total = this.padding + this.title.getHeight(availableWidth) + this.padding + this.nameField.getPreferredHeight() + this.padding + this.typeChoice.getHeight(availableWidth) + this.padding + this.typeList.getPreferredSize(availableWidth) + this.padding;
        if(this.ipField.isVisible()) {
            total += this.ipField.getPreferredHeight() + this.padding * 2;
        }

        if(this.hostnameField.isVisible()) {
            total += this.hostnameField.getPreferredHeight() + this.padding * 2;
        }

        if(this.bluetoothIdField.isVisible()) {
            total += this.bluetoothIdField.getPreferredHeight() + this.padding * 2;
        }

        total += this.encryptedCheckbox.getPreferredSize(availableWidth) + this.padding;
        if(this.macField.isVisible()) {
            total += this.macField.getPreferredHeight() + this.padding * 2;
        }

        return total;
    }

    /**
     * Creates each child once and adds it to the panel. The type list's items are fixed here, so
     * the Bluetooth check at construction decides the positions that setConnection and
     * buildConnection rely on.
     */
    public ConnectionEditPanel(ContainerPanel parent) {
        super(parent);
        this.padding = MainScreen.scale(15);
        this.title = new MessageLabel("<title>", this);
        this.title.setFont(MainScreen.fontMediumBold);
        this.title.setVisible(true);
        this.addChild(this.title);
        this.nameField = new TextInput(new LocalizedText("Name (optional)"), 20);
        this.nameField.setVisible(true);
        this.addChild(this.nameField);
        this.encryptedCheckbox = new LabeledCheckBox(this, new LocalizedText("Encrypted Connection"));
        this.encryptedCheckbox.setVisible(true);
        this.addChild((BaseComponent) this.encryptedCheckbox);
        this.typeChoice = new MessageLabel(new LocalizedText("Connection Type"), this);
        this.typeChoice.setFont(MainScreen.fontNormal);
        this.typeChoice.setHorizontalAlign(1);
        this.typeChoice.setVisible(true);
        this.addChild(this.typeChoice);
        this.typeList = new SelectableList(this);
        this.typeList.setVisible(true);
        // The panel is the list's StringCallback, which routes type choices into accept.
        this.typeList.setListener((StringCallback) this);
        this.addChild((BaseComponent) this.typeList);
        ItemPanel item = new ItemPanel(this.typeList, this.typeList, "LAN", new LocalizedText("(W)LAN"));
        this.typeList.addItem(item, false);
        if(PlatformFacade.hasBluetooth()) {
            item = new ItemPanel(this.typeList, this.typeList, "BT", new LocalizedText("Bluetooth"));
            this.typeList.addItem(item, false);
        }

        item = new ItemPanel(this.typeList, this.typeList, "INET", new LocalizedText("Internet"));
        this.typeList.addItem(item, false);
        this.ipField = new TextInput(new LocalizedText("IP / Hostname"), 4, (byte)0);
        this.ipField.setVisible(true);
        this.addChild(this.ipField);
        // hostnameField and bluetoothIdField get no visibility call here; accept sets their
        // visibility once a type is known.
        this.hostnameField = new TextInput(new LocalizedText("IP / Hostname"), 4, (byte)0);
        this.addChild(this.hostnameField);
        this.bluetoothIdField = new TextInput(new LocalizedText("Bluetooth ID"), 64);
        this.addChild(this.bluetoothIdField);
        this.macField = new TextInput(new LocalizedText("MAC (optional)"), 20);
        this.macField.setVisible(false);
        this.addChild(this.macField);
    }
}
