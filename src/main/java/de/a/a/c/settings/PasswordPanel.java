/*
 * Asks for the password of one PcEntry. setPc shows a message with the PC's address and clears the
 * input. buildPc writes the typed password into field 2 of that entry and returns it. onCommand
 * passes commands to the listener together with the entry.
 */
package de.a.a.c.settings;

import de.a.a.settings.PcEntry;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.TextInput;
import de.talrolor.text.LocalizedText;
import de.talrolor.text.Localizer;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class PasswordPanel extends ScrollSource implements CommandReceiver {
    private static Logger log = LoggerFactory.getLogger(PasswordPanel.class);
    PcEntry pc;
    CommandReceiver listener;
    /**
     * Padding scales with the screen's short side: a 480 px short side gives 20 px.
     */
    int padding = MainScreen.shortSide / 24;
    SettingsScreen context;
    de.a.a.settings.SettingsScreen store;
    MessageLabel messageField;
    TextInput passwordField;

    /**
     * A null pc keeps the previous entry but still relayouts and notifies the owner.
     */
    public void setPc(PcEntry pc) {
        if(pc != null) {
            this.pc = pc;
            // The address is joined into the text before translation, and the full stop is added
            // after it.
            this.messageField.setText(Localizer.translate("Please enter the password for PC '" + this.pc.getAddress() + "'") + ".");
            this.passwordField.setText("");
        }

        this.layout();
        this.owner.update();
    }

    @Override
    public void layout() {
        int y = this.posY + this.padding;
        // The message wraps within the width minus both paddings, and its height is measured at
        // that same width.
        this.messageField.setBounds(this.posX + this.padding, y, this.width - (this.padding * 2), this.messageField.getHeight(this.width - (this.padding * 2)));
        y += this.messageField.getHeight() + (this.padding * 2);
        this.passwordField.setBounds(this.posX + this.padding, y, this.width - (this.padding * 2), this.passwordField.getPreferredHeight());
    }

    public void setListener(CommandReceiver listener) {
        this.listener = listener;
    }

    @Override
    public int getOffset(int availableWidth, int availableHeight) {
        // Mirrors layout, plus two paddings below the password input.
        int total = this.padding + this.messageField.getHeight(availableWidth - (this.padding * 2)) + (this.padding * 2);
        return total + this.passwordField.getPreferredHeight() + (this.padding * 2);
    }

    public PasswordPanel(ContainerPanel parent, SettingsScreen context) {
        super(parent);
        this.context = context;
        this.store = context.getPcStore();
        this.messageField = new MessageLabel("<message>", this);
        this.messageField.setFont(MainScreen.fontNormal);
        this.messageField.setVisible(true);
        this.addChild(this.messageField);
        this.passwordField = new TextInput(new LocalizedText("Password"), 65536, (byte)0);
        this.passwordField.setVisible(true);
        this.addChild(this.passwordField);
    }

    @Override
    public boolean onCommand(String command) {
        // Without a listener the command counts as handled.
        return this.listener != null?this.listener.handleEvent(command, this.pc):true;
    }

    @Override
    public boolean handleEvent(String command, Object source) {
        return true;
    }

    /**
     * Needs an earlier setPc with a non-null entry, and changes that entry in place.
     */
    public PcEntry buildPc() {
        this.pc.setField(2, this.passwordField.getText());
        return this.pc;
    }
}
