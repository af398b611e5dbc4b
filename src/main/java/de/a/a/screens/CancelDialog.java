/*
 * Shows a titled dialog whose body is a list panel and whose only visible button is cancel.
 * Releasing a list item hands that item's connection entry to the given listener, then closes the
 * dialog through the main screen's dialog manager.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class CancelDialog extends Dialog implements ListListener {
	private static Logger log = LoggerFactory.getLogger(CancelDialog.class);
	int selectedIndex = -1;

	ItemListener listener;
	ScreenPanel listPanel;

	/**
	 * The title is wrapped in a LocalizedText. The cancel button title is built as id plus
	 * ".Cancel", so id "connect" gives "connect.Cancel".
	 */
	public CancelDialog(String title, String id, ItemListener listener, RemoteMidlet da) {
		super(da);
		this.listener = listener;
		titleBar.setRichText(new LocalizedText(title));
		titleBar.setMultiLine(true);

		listPanel = new ScreenPanel(this, da);
		listPanel.addItem((ListListener) this);
		listPanel.setVisible(true);
		body = listPanel;
		addChild((BaseComponent) body);

		okButton.setVisible(false);
		cancelButton.setTitle(id + ".Cancel");
		cancelButton.setVisible(true);
	}

	@Override
	public final void layout() {
		// Below an aspect ratio of 1 the dialog uses 7 scaled units of padding and the normal bold
		// font, otherwise 15 units and the medium bold font. Both are set before super.layout() so
		// that it lays out with them.
		if (aspectRatio < 1.0f) {
			padding = MainScreen.scale(7);
			titleBar.setFont(MainScreen.fontNormalBold);
		} else {
			padding = MainScreen.scale(15);
			titleBar.setFont(MainScreen.fontMediumBold);
		}
		super.layout();
	}

	/**
	 * Installs the receiver that the cancel button notifies when it is clicked.
	 */
	public final void setLabel(CommandReceiver label) {
		cancelButton.setClickListener(label);
	}

	/**
	 * Returning true reports every event and command as handled.
	 */
	@Override
	public final boolean handleEvent(String component, Object data) { return true; }

	@Override
	public final boolean onCommand(String cmd) { return true; }

	@Override
	public final void onListChanged() {}

	@Override
	public final void onItemPressed(ListItem item, int column) {}

	@Override
	public final void onItemDragged(ListItem item, int column, int dragged) {}

	@Override
	public final void onItemReleased(ListItem item, int column) {
		// Only ItemWidget items carry a connection entry. Any other item type is logged and
		// skipped, and the dialog still closes below.
		try {
			if (listener != null)
				listener.onItemSelected(((ItemWidget)item).getData());
		} catch(ClassCastException e) {
			log.error("notifyTap(..)", e);
		}
		MainScreen.dialogs.closeDialog(this);
	}
}
