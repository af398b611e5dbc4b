/*
 * Shows one connection as a selectable row with two icon buttons that start disabled. layout needs
 * init to have created the buttons: it centres delete at the right edge, places edit relative to
 * delete, and narrows the label. Touches are resolved in collectTargets, where a hit on either
 * button drops the row itself from the target list. Type 1 gestures are passed on after the
 * superclass has seen them. Clicks reach onCommand because the row is each button's click
 * listener.
 */
package de.a.a.c.settings;

import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.a.a.settings.ConnectionEntry;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.SelectableList;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * List row for one Connection, with edit and delete buttons at its right end. Button commands
 * reach the listener as "ConnectionEntry." plus the command, with the connection as source.
 */
public class ConnectionEntryPanel extends ItemPanel implements CommandReceiver {
    private static Logger log = LoggerFactory.getLogger(ConnectionEntry.class);
    TextButton deleteButton;
    TextButton editButton;
    CommandReceiver listener;
    ConnectionEntry connection;

    @Override
    public void layout() {
        super.layout();
        // The delete button is centred in the last rowHeight square at the right edge. With width
        // 300 and rowHeight 40, its centre x is posX + 280.
        this.deleteButton.centerAt(this.posX + this.width - rowHeight / 2, this.posY + this.height / 2);
        // Edit is positioned from delete's coordinates, so delete must be centred first.
        this.editButton.centerAt(this.deleteButton.getX() - rowHeight / 2 - padding, this.posY + this.height / 2);
        // Leaves room for three row-height squares and three gaps to the right of the label.
        this.label.setWidth(this.width - rowHeight * 3 - padding * 3);
    }

    public void setListener(CommandReceiver listener) {
        this.listener = listener;
    }

    @Override
    protected void init(SelectableList list, String key, String title, LocalizedText caption) {
        super.init(list, key, title, caption);
        this.editButton = new TextButton("Edit", (String)null, "wrench", RemoteMidlet.instance, this, false, Theme.iconAccent);
        this.editButton.setClickListener((CommandReceiver) this);
        // Both buttons start disabled and take no input until enabled elsewhere.
        this.editButton.disable();
        this.editButton.setIconScale(0.8F);
        this.editButton.setBackground(Theme.bevelDark);
        this.editButton.setSize(rowHeight, rowHeight);
        this.editButton.setVisible(true);
        this.addChild(this.editButton);
        this.deleteButton = new TextButton("Delete", (String)null, "new/cross", RemoteMidlet.instance, this, false, Theme.iconAccent);
        this.deleteButton.setClickListener((CommandReceiver) this);
        this.deleteButton.disable();
        this.deleteButton.setIconScale(1.0F);
        this.deleteButton.setBackground(Theme.bevelDark);
        this.deleteButton.setSize(rowHeight, rowHeight);
        this.deleteButton.setVisible(true);
        this.addChild(this.deleteButton);
    }

    @Override
    public void collectTargets(Vector targets, int x, int y) {
        // The hit test includes the right and bottom edges; a point outside adds no targets.
        if(x >= this.posX && y >= this.posY && x <= this.posX + this.width && y <= this.posY + this.height) {
            BaseComponent child = this.findChildAt(x, y);
            if(child != null) {
                // the buttons take the touch instead of the entry itself
                if(child == this.editButton || child == this.deleteButton) {
                    targets.removeElement(this);
                }

                // Only children whose state is not 0 become touch targets.
                if(child.getState() != 0) {
                    targets.addElement(child);
                }

                // A nested container adds its own targets for the same point.
                if(ContainerPanel.class.isAssignableFrom(child.getClass())) {
                    ((ContainerPanel)child).collectTargets(targets, x, y);
                }
            }

        }
    }

    @Override
    public boolean handleEvent(String command, Object source) {
        // Typed events sent to this row are reported as handled and otherwise ignored.
        return true;
    }

    @Override
    public void handleEvent(GestureEvent event) {
        // The superclass handles the gesture before the row forwards it, so the row's own response
        // comes first.
        super.handleEvent(event);
        // Only type 1 gestures are passed on, to the child under the gesture's start point.
        if(event.type == 1) {
            BaseComponent child = this.findChildAt(event.startX, event.startY);
            if(child != null) {
                child.handleEvent(event);
            }
        }

    }

    @Override
    public boolean onCommand(String command) {
        // With no listener set, the command counts as handled.
        return this.listener != null?this.listener.handleEvent("ConnectionEntry." + command, this.connection):true;
    }

    public ConnectionEntryPanel(ContainerPanel parent, SelectableList list, ConnectionEntry connection) {
        // The connection name serves as both key and title, so connection must not be null.
        super(parent, list, connection.getName(), connection.getName());
        this.connection = connection;
    }
}
