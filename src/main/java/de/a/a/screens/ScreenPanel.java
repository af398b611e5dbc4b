/*
 * Wraps a list panel with a thin thumbnail scroll bar along its right edge. The bar follows the
 * list's scroll and view ratios on each layout and each repaint request. Gestures on the bar are
 * scaled and forwarded to the list. Messages also go to the list, and an end message first stops
 * the bar repeating.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.Message;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureListener;
import de.talrolor.ui.events.ScrollInfo;

public class ScreenPanel extends ContainerPanel implements GestureListener {
	
	private static Logger log = LoggerFactory.getLogger(ScreenPanel.class);
	RemoteMidlet app;

	ListPanel listPanel;
	ThumbnailScrollBar buttonPanel;
	
	int margin;
		
	public ScreenPanel(ContainerPanel owner, RemoteMidlet app) {
		super(owner);
		this.app = app;
		
		listPanel = new ListPanel(this, this, app);
		listPanel.setVisible(true);
		addChild(listPanel);
		
		buttonPanel = new ThumbnailScrollBar(this, this);
		buttonPanel.setVisible(true);
		addChild(buttonPanel);
		
		// Also serves as the width of the scroll bar.
		margin = MainScreen.scale(5);
	}
	
	@Override
	public final void layout() {
		try {
			listPanel.setBounds(posX, posY, width, height);
			
			if (buttonPanel != null) {
				// The bar overlaps the list's right edge and starts one pixel below its top.
				buttonPanel.setBounds(posX + width - margin, posY + 1, margin, height - 1);
				buttonPanel.setPosition(listPanel.getScrollRatio(), listPanel.getViewRatio());
			}
		} catch (Exception e) {
			log.error("arrangeItems(): ", e);
		}
	}
	
	
	@Override
	public final void paint(Graphics g) {
		if (isVisible()) {
			if (log.isDebugEnabled()) {
				timestamp = System.currentTimeMillis(); 
			}
			super.paint(g);
			
			log.isDebugEnabled();
		}
	}
	
	@Override
	public final void onGesture(ScrollInfo scrollInfo) {
		
		if (scrollInfo != null) {
			// scrollY is multiplied by panel height over bar height, which is 400 / 399 when the
			// panel is 400 tall.
			scrollInfo.scrollY *= (float) height / buttonPanel.getHeight();
			listPanel.onGesture(scrollInfo);
		}
	}
	
	public final void addItem(ListListener item) {
		listPanel.setListener(item);
		
	}
	
	public final void handleEvent(Message event) {
		
		if (event.getType() == Message.TYPE_END) {
			buttonPanel.setRepeating(false);
		}
		
		listPanel.handleMessage(event);
	}
	
	@Override
	public final int getPreferredSize(int maxSize) {
		// Returns the list's content height whatever maxSize is.
		return listPanel.getContentHeight();
	}
		
	/**
	 * Retrieve the list currently displayed. 
	 * @return
	 */
	
	public final ListPanel getListPanel() {
		return listPanel;
	}
	
	
	@Override
	public final void requestRepaint() {
		buttonPanel.setPosition(listPanel.getScrollRatio(), listPanel.getViewRatio());
		
		// Repeating turns on when less than 40 percent of the content is in view and the list
		// moves faster than one item height; in this class only an end message in handleEvent
		// turns it off.
		if (listPanel.getViewRatio() < 0.4f && Math.abs(listPanel.speed) > ListPanel.itemHeight) {
			buttonPanel.setRepeating(true);
		}
		
		// A redraw is requested only when this panel's owner and that owner's owner both exist and
		// are visible.
		if (owner != null && owner.isVisible() && owner.owner != null && owner.owner.isVisible()) {
			RemoteMidlet.requestRedraw(posX, posY, width, height);
		}		
	}
		
}
