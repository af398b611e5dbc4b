/*
 * Keeps a stack of open dialogs in a Vector with the newest at index 0, and draws them over a
 * darkened snapshot of the screen. openDialog rejects a box already on the stack or one whose
 * title matches an open box, then captures the snapshot. It then centers the box at its preferred
 * size, hides the previous top box and shows the host. closeDialog removes a box, recaptures the
 * snapshot, re-shows the next box and hides the host once the stack is empty. The open helpers
 * build DialogPanel, ScreenWithPanel or HelpPage boxes and pass them to openDialog, and most
 * Vector accesses synchronize on it.
 */
package de.a.a.screens;

import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.Localizer;
import de.talrolor.text.Text;
import java.util.Vector;

/**
 * data structure that stores (and draws) a set
 * of visible messageboxes
 */
public class DialogHost extends ContainerPanel {

	private static Logger log =
		LoggerFactory.getLogger(DialogHost.class);

	// image that stores the entire image on top of which
	// the dialog box is drawn
	private static Image background2;

	private final Vector dialogs;

	RemoteMidlet app;

	public DialogHost(int width, int height, RemoteMidlet app) {
		super(width,height);
		this.app = app;
		dialogs = new Vector();

		DialogPanel messageBox = new DialogPanel(app);
	}

	/**
	 * Paints through the superclass into a screen-sized image, then overwrites each row with one
	 * constant ARGB value, reusing a single width-long buffer. openDialog calls this before adding
	 * the new box, so the new box is not part of the snapshot.
	 */
	private Image createBackground() {
		Image img = RemoteMidlet.mainScreen.createGraphics();
		Graphics g = img.getGraphics();
		super.paint(g);
		int width = img.getWidth(), height = img.getHeight();
		int[] data = new int[width];
		for(int i = 0; i < data.length; i++) {
			data[i] = 0xC8000000;
		}
		for(int i = 0; i < height; i++) {
			g.drawRGB(data,data.length,0,i,width,1);
		}
		return img;
	}

	/**
	 * Re-centers every open dialog at its preferred size for the host's current width and height.
	 */
	@Override
	public final void layout() {
		synchronized(dialogs) {
			for(int i = 0; i < dialogs.size(); i++) {
				Dialog messageBox = (Dialog)dialogs.elementAt(i);
				int[] pref = messageBox.preferredSize(width,height);
				// put box in center
				messageBox.setCentered(width/2, height/2, pref[0], pref[1]);
			}
		}
		// The snapshot is only rebuilt when one already exists, so a layout with no open dialog
		// does not create one.
		if(background2 != null) {
			background2 = createBackground();
		}
	}

	/**
	 * The text is split on newlines into one line per entry, and no listener is attached.
	 */
	public final void openMessage(int flags, String label, String text) {
		DialogPanel panel = new DialogPanel(app);
		panel.showOptions(flags, label, null, Text.split(text,'\n'), null);
		panel.setListener((ValueFilter)null);
		this.openDialog(panel);
	}

	public final void openChoiceBox(int flags, String name, String label,
			String[] options, ValueFilter eventFilter, Object selected) {
		DialogPanel panel = new DialogPanel(app);
		panel.showOptions(flags, name, label, options, selected);
		panel.setListener(eventFilter);
		panel.setTextStyle(MainScreen.fontMedium);
		this.openDialog(panel);
	}

	@Override
	public final void paint(Graphics g) {
		if(!isVisible()) {
			return;
		}
		try {
			if(background2 != null) {
				g.drawImage(background2,posX,posY,0);
			}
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
	 * A box is rejected, with a warning and no change, if it is already on the stack or if any
	 * open box has the same non-null title.
	 */
	public final void openDialog(Dialog messageBox) {
		synchronized(dialogs) {
			for(int i = 0; i < dialogs.size(); i++) {
				Dialog box = (Dialog)dialogs.elementAt(i);
				if(box == messageBox) {
					log.warn("openMessageBox(..): dialog box already exists in stack of boxes");
					return;
				}
				String label = box.getTitle();
				if(label != null && label.equals(messageBox.getTitle())) {
					log.warn("openMessageBox(..): label already exists in stack of dialog boxes");
					return;
				}
			}
		}
		background2 = createBackground();
		messageBox.setOwner(this);
		int[] pref = messageBox.preferredSize(width,height);
		messageBox.setCentered(width/2, height/2, pref[0], pref[1]);
		messageBox.setVisible(true);
		this.addChild(messageBox);
		synchronized(dialogs) {
			// Newest first; the box underneath is hidden so only the top box is drawn.
			dialogs.insertElementAt(messageBox,0);
			if(dialogs.size() > 1) {
				((Dialog)dialogs.elementAt(1)).setVisible(false);
			}
		}
		setVisible(true);
		RemoteMidlet.requestRedraw(posX,posY,width,height);
	}

	public final void openCustomBox(String name, String label, ScrollSource source, ValueFilter filter, Object selected) {
		DialogPanel panel = new DialogPanel(app);
		panel.showSaveDialog(name, label, source, selected);
		panel.setListener(filter);
		panel.setTextStyle(MainScreen.fontMedium);
		this.openDialog(panel);
	}

	/**
	 * The URL is passed as the single option with flag 2; any exception is logged and no box is
	 * shown.
	 */
	public final void openHtmlBox(String name, String requestUrl) {
		try {
			ScreenWithPanel screen = new ScreenWithPanel(app);
			screen.showOptions(2, name, null, new String[] { requestUrl }, null);
			openDialog(screen);
		} catch(Exception e) {
			log.warn("openHtmlMessageBox(2, '"+
				name+"', '"+
				requestUrl+"'):",e);
		}
	}

	@Override
	public final void invalidateRegion(int x, int y, int width, int height) {
		if(visible) {
			RemoteMidlet.requestRedraw(x,y,width,height);
		}
	}

	/**
	 * The help page is opened in its loading state first, then filled for the current language,
	 * and the loading indicator is hidden afterwards.
	 */
	public final void openHelp(String name, String requestUrl) {
		try {
			HelpPage help = new HelpPage(app);
			help.showLoading();
			openDialog(help);
			help.showHelp(name, Localizer.getCurrentLanguage());
			RemoteMidlet.hideLoading();
		} catch(Exception e) {
			log.warn("openHelpBox("+name+", '"+
				requestUrl+"'):",e);
		}
	}

	@Override
	public final void invalidateArea(int x, int y, int w, int h) {
		if(visible) {
			RemoteMidlet.repaintRegion(x,y,w,h);
		}
	}

	public final DialogPanel createDialog() {
		return new DialogPanel(app);
	}

	@Override
	public final void requestRepaint() {
		if(visible) {
			RemoteMidlet.requestRedraw(posX,posY,width,height);
		}
	}

	/**
	 * Closes the box at index 0; with an empty stack it returns false and changes nothing.
	 */
	public final boolean closeTopDialog() {
		return dialogs.size() > 0 ? closeDialog((Dialog)dialogs.firstElement()) : false;
	}

	public final boolean hasDialogs() {
		return dialogs.size() > 0;
	}

	@Override
	public final void repaint() {
		if(visible) {
			RemoteMidlet.refreshDisplay();
		}
	}

	/**
	 * Returns whether the box was on the stack. hideLoading runs even when the box was not found,
	 * and any exception is logged, returning the last value of visible.
	 */
	public final boolean closeDialog(Dialog messageBox) {
		boolean visible = false;
		try {
			synchronized(dialogs) {
				visible = dialogs.removeElement(messageBox);
				if(visible) {
					visible = true;
					messageBox.setVisible(false);
					this.removeChild(messageBox);
					if(dialogs.size() > 0) {
						// repaint background
						background2 = createBackground();
						Dialog topBox = (Dialog)dialogs.elementAt(0);
						topBox.setVisible(true);
					}
					visible = true;
				} else {
					visible = false;
				}
				if(dialogs.isEmpty()) {
					this.setVisible(false);
					background2 = null;
				}
			}
			RemoteMidlet.hideLoading();
		} catch(Exception e) {
			log.error("closeMessageBox(...): error closing message box",e);
		}
		return visible;
	}

	/**
	 * Closes the first box whose title equals name. closeDialog locks the same Vector again, which
	 * Java allows because monitors are reentrant.
	 */
	public final boolean closeDialogNamed(String name) {
		synchronized(dialogs) {
			for(int i = 0; i < dialogs.size(); i++) {
				Dialog messageBox = (Dialog)dialogs.elementAt(i);
				String title = messageBox.getTitle();
				if(title != null && title.equals(name)) {
					return closeDialog(messageBox);
				}
			}
		}
		return false;
	}
}
