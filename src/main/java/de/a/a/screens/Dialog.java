/*
 * Base panel for modal boxes, built with a title bar, square ok and cancel buttons and a wide
 * action button. layout places an optional icon, an optional close button and the title in a top
 * band. It puts the buttons on a row along the bottom edge and gives the body the space between.
 * preferredSize estimates a size from the same pieces, so a host can size and center the box
 * before layout runs. beginBusy, endBusy and setDone set the flags and show or hide the ok and
 * cancel buttons.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;

/**
 * Base class of the message boxes shown by a DialogHost:
 * a title bar, an optional body and ok/cancel/action buttons.
 */
public abstract class Dialog extends ContainerPanel implements CommandReceiver {

	private static Logger log =
		LoggerFactory.getLogger(Dialog.class);

	/**
	 * Computed once when the class loads, multiplying before dividing: a shortSide of 10 gives 13.
	 */
	protected static final int margin = MainScreen.shortSide*13/10;

	String title;
	SvgImageComponent content;
	protected DialogHost host;
	protected ContainerPanel body;
	protected MessageLabel titleBar;
	TextButton okButton, cancelButton, closeButton, actionButton;
	/**
	 * padding is read on every layout, so a subclass may change it first, as FileBrowserDialog
	 * does for portrait screens.
	 */
	protected int buttonSize = MainScreen.scale(60), padding = MainScreen.scale(15);
	int width2;
	int textWidth = 0;
	int closeSize;
	protected int gap = MainScreen.scale(15);
	int textGap = 0;

	protected boolean inProgress = false;
	protected boolean finished = false;

	RemoteMidlet app;

	public Dialog(RemoteMidlet app) {
		this.app = app;
		this.titleBar = new MessageLabel(this);
		titleBar.setAlignment(1);
		titleBar.setVisible(true);
		addChild(titleBar);

		// Each button registers this dialog as its click listener, so presses arrive through the
		// CommandReceiver side of the class.
		okButton = new TextButton("Dialog.Ok", null, "new/check_mark", app, this, false);
		okButton.setSize(buttonSize, buttonSize);
		okButton.setClickListener(this);
		addChild(okButton);

		cancelButton = new TextButton("Dialog.Cancel", null, "new/cross", app, this, false);

		cancelButton.setBackground(Theme.focusEdge);
		cancelButton.setSize(buttonSize, buttonSize);
		cancelButton.setClickListener(this);
		addChild(cancelButton);

		actionButton = new TextButton("Dialog.Action", new LocalizedText("Action"), null, app, this);
		actionButton.setClickListener(this);
		addChild(actionButton);
		// width2 is the action button width, and closeSize is 45% of it; if scale(180) returns
		// 180, closeSize is 81 and textGap is round(12.15) = 12.
		width2 = MainScreen.scale(180);
		closeSize = width2*45/100;
		textGap = MathUtils.round(closeSize*0.15F);

		actionButton.setSize(width2, buttonSize);
		actionButton.setFont(MainScreen.fontSubtitle);

		okButton.setVisible(true);
		cancelButton.setVisible(true);
	}

	@Override
	public void layout() {
		// sanity check
		if(width < 0 || height < 0) {
			return;
		}
		// x and y start at the inner top-left corner; x moves right past the icon so the title
		// starts beside it.
		int x = posX + padding, y = posY + padding;
		int availWidth = width - padding*2;
		int topHeight = 0, bottomHeight = 0;

		if(content != null && content.isVisible()) {
			content.setPosition(x, y);
			x += content.width + padding;
			availWidth -= content.width + padding;
			topHeight = Math.max(topHeight, padding+content.height);
		}
		if(closeButton != null) {
			// The close button is a square of closeSize/2 (40 for a closeSize of 81) in the
			// top-right corner; availWidth shrinks by its width plus padding so the title does not
			// run under it.
			closeButton.setBounds(posX+width-padding-closeSize/2,posY+padding,closeSize/2,closeSize/2);
			availWidth -= (closeButton.width+padding);
			topHeight = Math.max(topHeight, padding+closeButton.height);
		}
		if(titleBar != null && titleBar.isVisible()) {
			// The title gets the remaining width and its height for that width, so wrapped text
			// makes the top band taller.
			titleBar.setBounds(x, y, availWidth, titleBar.getHeight(availWidth));
			topHeight = Math.max(topHeight, padding+titleBar.height);
		}
		topHeight += gap;

		int w1 = posX + padding, y1 = posY + topHeight;
		// w2 holds the y of the button row: buttonSize plus padding above the bottom edge.
		int w2 = posY + height - padding - buttonSize;

		cancelButton.setBounds(w1, w2, buttonSize, buttonSize);
		// ok and action share the right-hand slot; while action is visible, ok is not repositioned
		// and keeps its earlier bounds.
		if(actionButton.isVisible()) {
			int x2 = actionButton.getPreferredWidth();
			actionButton.setBounds(posX + width - padding - x2, w2, x2, buttonSize);
		} else {
			okButton.setBounds(posX + width - padding - buttonSize, w2, buttonSize, buttonSize);
		}
		if(cancelButton.isVisible() || actionButton.isVisible() || okButton.isVisible()) {
			bottomHeight += buttonSize + padding;
		}
		// Body height is what remains: with height 400, topHeight 70, buttonSize 60, padding and
		// gap 15, bottomHeight is 75+70+15 = 160. The body is 240 tall from posY+70, ending 15
		// above the buttons at posY+325.
		bottomHeight += topHeight+gap;
		if(body != null) {
			body.setBounds(posX+padding, y1, width - padding*2, height - bottomHeight);
		}
	}

	@Override
	public void paint(Graphics g) {
		// Fills the box, draws a one-pixel border, then paints the children; any exception is
		// logged and a red ERROR is drawn at the origin instead of letting the paint pass fail.
		if(!isVisible()) {
			return;
		}
		try {
			g.setColor(Theme.bevelDark.getRgb());
			g.fillRect(posX,posY,width,height);
			g.setColor(Theme.selectedText.getRgb());
			g.drawRect(posX,posY,width-1,height-1);
			super.paint(g);
		} catch(Exception e) {
			e.printStackTrace();
			log.error("paint(): exception: ",e);
			g.setColor(0xFF0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	/**
	 * Sets the icon shown left of the title; null shows none.
	 */
	protected final void setContent(SvgImageComponent icon) {
		// The previous icon is removed before the new one is added, so at most one icon child
		// exists.
		removeChild(content);
		content = icon;
		addChild(icon);
	}

	public void setLabel(LocalizedText label) {
		titleBar.setRichText(label);
		requestRepaint();
	}

	/**
	 * Width is the smaller of scale(480) and maxWidth. Height adds the top band, the body's
	 * preferred height between two gaps (or a fixed scale(180) without a visible body) and the
	 * button row, then is capped at maxHeight.
	 */
	public int[] preferredSize(int maxWidth, int maxHeight) {
		// return a decent, general size
		int[] size = new int[2];

		size[0] = Math.min(MainScreen.scale(480), maxWidth);

		int width = size[0] - padding*2;
		int y = 0;
		if(content != null && content.isVisible()) {
			width -= (content.getWidth() + padding);
			if(titleBar != null && titleBar.isVisible()) {
				// With an icon, the band is the taller of icon and title without leading padding;
				// without an icon the padding is added before the title height.
				y += Math.max(content.getHeight(), titleBar.getHeight(width));
			} else {
				y += padding+content.getHeight();
			}
			y += gap;
		} else if(titleBar != null && titleBar.isVisible()) {
			y += (padding + titleBar.getHeight(width));
		}
		if(body != null && body.isVisible()) {
			y += gap + body.getPreferredSize(size[0]-padding*2)+gap;
		} else {
			y += MainScreen.scale(180);
		}
		y += buttonSize + padding;
		size[1] = y <= maxHeight ? y : maxHeight;

		return size;
	}

	/**
	 * DialogHost compares this value to reject duplicate dialogs and to close a dialog by name.
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Cancel stays hidden while inProgress is set.
	 */
	protected final void beginBusy() {
		inProgress = true;
		cancelButton.setVisible(false);
	}

	/**
	 * Cancel returns only if ok is still visible, so a dialog already marked by setDone keeps both
	 * hidden.
	 */
	protected final void endBusy() {
		inProgress = false;
		if(okButton.isVisible()) {
			cancelButton.setVisible(true);
		}
	}

	public final void setDone() {
		finished = true;
		okButton.setVisible(false);
		cancelButton.setVisible(false);
	}

	/**
	 * The close button is created once; later calls only make it visible again.
	 */
	public final void addCloseButton() {
		if(closeButton == null) {
			closeButton = new TextButton("Dialog.Close",null,"new/cross",app,this,false,Theme.iconAccent);
			closeButton.setClickListener(this);
			closeButton.setIconScale(0.8f);
			closeButton.setBackground(Theme.bevelDark);
			addChild(closeButton);
		}
		closeButton.setVisible(true);
	}
}
