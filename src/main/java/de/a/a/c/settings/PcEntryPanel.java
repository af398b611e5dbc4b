/*
 * A row for one pc that also owns a SelectableList, created in init, as its child. layout,
 * getPreferredSize and setChecked all use that list, so init must have run before them. The panel
 * is the list's StringCallback, so a choice arrives in accept. Type 1 gestures are routed to the
 * button, toggle or list item under the start point, and an unchecked entry is then selected.
 * Clicks on edit and delete come back through onCommand and go out with the pc as source.
 */
package de.a.a.c.settings;

import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.a.a.settings.PcEntry;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.SelectableList;
import de.a.a.screens.StringCallback;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.talrolor.text.LocalizedText;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Row for one Pc: toggle, label, edit and delete buttons, and a nested list of its connections
 * below the toggle. A choice in that list is written to pc field 3 and saved at once.
 */
public class PcEntryPanel extends ItemPanel implements CommandReceiver, StringCallback {
    private static Logger log = LoggerFactory.getLogger(PcEntry.class);
    TextButton deleteButton;
    TextButton editButton;
    SelectableList list;
    CommandReceiver listener;
    PcEntry pc;

    @Override
    public void layout() {
        super.layout();
        // Buttons line up with the toggle row, not the middle of the entry, because the entry's
        // height also covers the nested list.
        int centerY = this.toggle.getY() + this.toggle.getHeight() / 2;
        // Delete is centred half a row in from the right edge, on the toggle row's centre line.
        this.deleteButton.centerAt(this.posX + this.width - rowHeight / 2, centerY);
        // Edit is placed from delete's position, so delete must be placed first.
        this.editButton.centerAt(this.deleteButton.getX() - rowHeight / 2 - padding, centerY);
        this.label.setWidth(this.width - rowHeight * 3 - padding * 3);
        // The nested list starts below the toggle and is indented by the toggle width plus gap.
        // Its height comes from its own preferred size.
        this.list.setBounds(this.toggle.getX() + this.toggle.getWidth() + padding, this.toggle.getY() + this.toggle.getHeight() + padding, this.width - this.toggle.getWidth(), this.list.getPreferredSize(this.width - this.toggle.getWidth()));
    }

    public void setListener(CommandReceiver listener) {
        this.listener = listener;
    }

    public SelectableList getList() {
        return this.list;
    }

    public PcEntry getPc() {
        return this.pc;
    }

    @Override
    protected void init(SelectableList parentList, String key, String title, LocalizedText caption) {
        super.init(parentList, key, title, caption);
        // The nested list is created here, before either button, and is added as an ordinary
        // child.
        this.list = new SelectableList(this);
        this.list.setVisible(true);
        // Selections in the nested list come back to accept.
        this.list.setListener((StringCallback) this);
        this.addChild((BaseComponent) this.list);
        this.editButton = new TextButton("Edit", (String)null, "wrench", RemoteMidlet.instance, this, false, Theme.iconAccent);
        this.editButton.setClickListener((CommandReceiver) this);
        // Both buttons start disabled.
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
        if(x >= this.posX && y >= this.posY && x <= this.posX + this.width && y <= this.posY + this.height) {
            BaseComponent child = this.findChildAt(x, y);
            if(child != null) {
                // the buttons take the touch instead of the entry itself
                if(child == this.editButton || child == this.deleteButton) {
                    targets.removeElement(this);
                }

                // A child with state 0 is not added, but the container check below still runs for
                // it.
                if(child.getState() != 0) {
                    targets.addElement(child);
                }

                // Nested containers add what lies under the same point, which is how items of the
                // nested list are reached.
                if(ContainerPanel.class.isAssignableFrom(child.getClass())) {
                    ((ContainerPanel)child).collectTargets(targets, x, y);
                }
            }

        }
    }

    @Override
    public void handleEvent(GestureEvent event) {
        // Unlike the connection row, the superclass never sees the gesture, and only type 1 is
        // handled at all.
        if(event.type == 1) {
            BaseComponent child = this.findChildAt(event.startX, event.startY);
            if(child != null) {
                // taps on the connection list go to the list's item
                if(child == this.list) {
                    // The list's own child at the point replaces the list. If there is none, no
                    // child receives the event.
                    child = this.list.findChildAt(event.startX, event.startY);
                } else {
                    RemoteMidlet.sleepFor(1);
                }

                if(child != null) {
                    child.handleEvent(event);
                }
            } else {
                RemoteMidlet.sleepFor(1);
            }

            // Whichever child took the tap, an unchecked entry then becomes selected. This goes
            // through the owner list if one is set; otherwise the entry flips its own
            // checked state.
            if(!this.toggle.isSelected()) {
                if(this.owner != null) {
                    this.owner.removeItem(this);
                } else {
                    this.setChecked(this.isChecked()?false:true);
                }
            }
        }

    }

    @Override
    public boolean onCommand(String command) {
        // With no listener set, the command counts as handled.
        return this.listener != null?this.listener.handleEvent("PcEntry." + command, this.pc):true;
    }

    @Override
    public boolean handleEvent(String command, Object source) {
        // Typed events sent to this row are reported as handled and otherwise ignored.
        return true;
    }

    @Override
    public void accept(String value) {
        // Field 3 holds the chosen connection's name; PcEditPanel.updateConnectionList matches it
        // against connection names. It is saved here, not on a later save.
        this.pc.setField(3, value);
        // save runs on every choice, even when the same name is picked again.
        this.pc.save();
    }

    @Override
    public int getPreferredSize(int availableWidth) {
        // Height is the toggle row, one gap and the nested list.
        return this.toggle.getHeight() + padding + this.list.getPreferredSize(availableWidth - this.toggle.getWidth());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The nested list's highlight follows the checked state.
        if(checked) {
            this.list.setHighlightColor(Theme.iconAccent);
        } else {
            this.list.setHighlightColor(Theme.panelEdge);
        }

    }

    public PcEntryPanel(ContainerPanel parent, SelectableList parentList, PcEntry pc) {
        // Field 1 (the display name) is both key and title, so pc must not be null.
        super(parent, parentList, pc.getField(1), pc.getField(1));
        this.pc = pc;
    }
}
