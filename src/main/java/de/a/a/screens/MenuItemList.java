/*
 * Vertical list of TextButton rows used as a scroll source. Hidden rows are skipped both in layout
 * and in getOffset, which returns the summed height of the visible rows: three visible rows with a
 * 20-pixel font give 120. Rows are added at the front or back and hidden or shown by name,
 * ignoring case, with a new layout after each change.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import java.util.Vector;

public class MenuItemList extends ScrollSource {

	private static Logger log =
		LoggerFactory.getLogger(MenuItemList.class);

	/**
	 * Padding inside each row, about 4.5% of the screen's short side.
	 */
	private static int itemSpacing = MathUtils.round(MainScreen.shortSide*0.045F);
	private Font font = MainScreen.fontMedium;
	private int itemHeight = font.getHeight()*2;
	private RemoteMidlet app;
	private Vector items;

	public MenuItemList(RemoteMidlet app, ContainerPanel owner) {
		super(owner);
		this.app = app;
		items = new Vector();
	}

	@Override
	public final int getOffset(int width, int height) {
		int total = 0;
		for(int i = 0; i < items.size(); i++) {
			TextButton item = (TextButton)items.elementAt(i);
			if(item.isVisible()) {
				total += itemHeight;
			}
		}
		return total;
	}

	@Override
	public final void layout() {
		int y;
		int i;
		for(i = 0, y = 0; i < items.size(); i++) {
			TextButton item = (TextButton)items.elementAt(i);
			if(item.isVisible()) {
				item.setSize(width,itemHeight);
				item.setPosition(posX, posY+y);
				y += itemHeight;
			}
		}
	}

	/**
	 * last true appends and false prepends, so display order can differ from the order of addChild
	 * calls.
	 */
	public final void addItem(String name, LocalizedText text, CommandReceiver eventHandler, boolean last) {
		TextButton item = new TextButton(name, text, null, app, this);
		item.setClickListener(eventHandler);
		item.setAlignment(TextButton.ALIGN_LEFT,TextButton.VALIGN_CENTER);
		item.setFont(font);
		item.setColors(Theme.highlight);
		item.setBackground(Theme.shadow);
		item.setInset(0);
		item.setPadding(itemSpacing);
		item.setVisible(true);
		addChild(item);
		if(last) {
			items.addElement(item);
		} else {
			items.insertElementAt(item,0);
		}
		layout();
	}

	/**
	 * Only the first row whose name matches is hidden.
	 */
	public final void hideItem(String name) {
		for(int i = 0; i < items.size(); i++) {
			TextButton item = (TextButton)items.elementAt(i);
			if(item.getName().equalsIgnoreCase(name)) {
				item.setVisible(false);
				layout();
				break;
			}
		}
	}

	/**
	 * The width of the widest visible row, or 0 when none is visible.
	 */
	@Override
	public final int getPreferredWidth() {
		int width = 0;
		for(int i = 0; i < items.size(); i++) {
			TextButton item = (TextButton)items.elementAt(i);
			if(item.isVisible()) {
				width = Math.max(width, item.getPreferredWidth());
			}
		}
		return width;
	}

	public final void showItem(String name) {
		for(int i = 0; i < items.size(); i++) {
			TextButton item = (TextButton)items.elementAt(i);
			if(item.getName().equalsIgnoreCase(name)) {
				item.setVisible(true);
				layout();
				break;
			}
		}
	}
}
