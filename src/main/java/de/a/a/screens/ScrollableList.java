/*
 * Wraps a MenuItemList in a FlingContainer and passes add, hide and show calls to it. layout sizes
 * the scroller to the list's total height or to the panel height, whichever is smaller, and then
 * sets the panel's own height to match, so a short list gives a short panel. Becoming visible
 * scrolls back to the start.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;

public class ScrollableList extends ContainerPanel {

	private static Logger log =
		LoggerFactory.getLogger(ScrollableList.class);

	MenuItemList list;
	FlingContainer scroller;

	public ScrollableList(RemoteMidlet app, ContainerPanel owner) {
		super(owner);
		list = new MenuItemList(app,this);
		list.setVisible(true);
		scroller = new FlingContainer(this,list,app);
		scroller.border = Theme.selectedText;
 		scroller.setVisible(true);
		addChild(scroller);
	}

	@Override
	public final void layout() {
		int items_height = list.getOffset(width,height);
		if(items_height < height) {
			scroller.setBounds(posX, posY, width, items_height);
		} else {
			scroller.setBounds(posX, posY, width, height);
		}
		// The panel takes the scroller's height, so anything reading height after layout sees the
		// fitted size.
		height = scroller.height;
	}

	public final void addFirst(String id, LocalizedText text, CommandReceiver eventHandler) {
		list.addItem(id,text,eventHandler,false);
	}

	@Override
	public final int getPreferredSize(int width) {
		return scroller.getPreferredSize(width);
	}

	/**
	 * Rows are only hidden, so showItem can bring them back later.
	 */
	public final void removeItem(String key) {
		list.hideItem(key);
		layout();
	}

	public final void addLast(String id, LocalizedText text, CommandReceiver eventHandler) {
		list.addItem(id,text,eventHandler,true);
	}

	@Override
	public final void setVisible(boolean v) {
		super.setVisible(v);
        if(v) {
			scroller.scrollToStart();
        }
	}

	@Override
	public final int getPreferredWidth() {
		return scroller.getPreferredWidth();
	}

	public final void showItem(String key) {
		list.showItem(key);
		layout();
	}
}
