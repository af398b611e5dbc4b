/*
 * Wraps a connection entry as a list row with two text columns: the parent's name, then the
 * entry's own name.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.settings.ConnectionEntry;

public class ItemWidget extends ListItem {
	private static Logger log = LoggerFactory.getLogger(ItemWidget.class);

	private ConnectionEntry data;

	/**
	 * data and its parent must be non-null, since both names are read here.
	 */
	public ItemWidget(ConnectionEntry data, ListPanel list, Font font) {
		super(list, font);
		this.data = data;
		texts = new String[2];
		texts[0] = data.getParent().getName();
		texts[1] = data.getName();
	}

	public final ConnectionEntry getData() {
		return data;
	}
}
