/*
 * Shows the remote PC's desktop image with a toolbar, an on-screen keyboard and a button that
 * opens it, and turns gestures on the image into text commands sent over the encrypted connection.
 * layoutPad places the keyboard strip at the bottom first and fits the image view and scaled panel
 * into what is left. It then anchors the toolbar to the scaled panel's top-right corner and the
 * keyboard button to its bottom-left corner. handleScaledGesture shares state with the rest of the
 * class: dragging switches moves between mouse and view, entireScreen (set only through
 * setEntireScreen) picks which gestures are accepted, and the pinch fields carry values from one
 * gesture to the next. Zoom, quality and visibility changes re-run updateImagePause so the
 * wallpaper's image thread pauses or resumes with the tab.
 */
package de.a.a.c.desktop;

import de.bravemex.android.ContentView;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.PlatformFacade;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.valleria.ConnectionManager;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.EventHandler;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.ImageComponent;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScaledPanel;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.a.a.c.keyboard.KeyboardScreen;

public class DesktopTab extends MenuPanel implements EventHandler, CommandReceiver {

	private static Logger log = LoggerFactory.getLogger(DesktopTab.class);

	RemoteMidlet app;

	Desktop desktop;

	public ImageComponent imageView;

	ScaledPanel scaledPanel;

	DesktopToolBar toolBar;

	TextButton keyboardButton;

	KeyboardScreen keyboardScreen;

	/**
	 * Set by a type-4 gesture and cleared by type 7; while set, type-6 gestures move the PC mouse
	 * instead of sending a desktop move.
	 */
	boolean dragging = false;

	/**
	 * Flipped only by setEntireScreen. It sends every gesture to the final branch of
	 * handleScaledGesture, where a type-25 gesture toggles it again.
	 */
	boolean entireScreen = false;

	/**
	 * Zoom factor and finger distance stored by a type-22 gesture; each later type-23 gesture
	 * scales that start zoom by the ratio of its own distance to the stored one.
	 */
	float pinchStartScale, pinchStartDistance;

	/**
	 * When not null, paint draws this text in yellow at (10,10) over everything else in the tab.
	 */
	public String overlayText = null;

	private static final int EVENT_MASK = BaseComponent.FLAG_BIT_1 | BaseComponent.FLAG_BIT_11 | BaseComponent.FLAG_BIT_10 | BaseComponent.FLAG_BIT_2
			| BaseComponent.FLAG_BIT_4 | BaseComponent.FLAG_BIT_3 | BaseComponent.FLAG_BIT_5 | BaseComponent.FLAG_BIT_13 | BaseComponent.FLAG_BIT_12;

	public static void reset() {
	}

	/**
	 * Every child field is created here, and layoutPad, setToolBarActive and onCommand use them
	 * without null checks. The keyboard is added without setVisible(true), while the button that
	 * opens it is shown.
	 */
	public DesktopTab(RemoteMidlet app, Desktop desktop) {
		super(desktop);
		setTitle("Desktop");
		this.app = app;
		this.desktop = desktop;

		setFlag(1, false);
		setFlag(16, RemoteMidlet.preferences.isDisableSwipe());

		helpPage = "help_desktop";

		imageView = new ImageView(this);
		imageView.setVisible(true);
		addChild(imageView);

		scaledPanel = new ScaledPanel(this, this);
		scaledPanel.hide();
		scaledPanel.setVisible(true);
		addChild(scaledPanel);

		toolBar = new DesktopToolBar(app, this);
		toolBar.setVisible(true);
		addChild((BaseComponent) toolBar);

		// The button's command name "showKeyboard" reaches onCommand through the click listener
		// set on the next line.
		keyboardButton = new TextButton("showKeyboard", null, "keyboard/keyboard", app, this, false, Theme.iconShade);
		keyboardButton.setClickListener((CommandReceiver) this);

		keyboardButton.setIconScale(keyboardButton.getIconScale() * 0.7f);
		// keyboardScale is declared below the constructor but already holds 0.35 here, because
		// instance field initializers run before the constructor body.
		keyboardButton.setColorsWithFade(Theme.tint, keyboardScale);
		keyboardButton.setVisible(true);
		addChild(keyboardButton);

		// Square button whose side is 55 scaled units, e.g. MainScreen.scale(55) = 110 gives a
		// 110x110 button.
		int prefs = MainScreen.scale(55);
		keyboardButton.setSize(prefs, prefs);

		keyboardScreen = new KeyboardScreen(this);
		addChild((BaseComponent) keyboardScreen);
		addChild((BaseComponent) keyboardScreen.getSymbolsPanel());
		addChild((BaseComponent) keyboardScreen.getSmileysPanel());

		int defaultIndex = RemoteMidlet.defaultIndex;
	}

	private float keyboardScale = 0.35f;

	public final KeyboardScreen getKeyboardPanel() {
		return keyboardScreen;
	}

	public final MessageLabel getZoomField() {
		return toolBar.getRightScroll();
	}

	public final MessageLabel getQualityField() {
		return toolBar.getLeftScroll();
	}

	public final ImageComponent getImageView() {
		return imageView;
	}

	/**
	 * Entering hides the toolbar, the keyboard button and the keyboard, then hands this tab to the
	 * main screen as popup. Leaving shows the toolbar again (the button only when the keyboard is
	 * closed) and clears the popup. The keyboard is not reopened on leaving.
	 */
	public final void setEntireScreen(boolean entireScreen) {
		this.entireScreen = entireScreen;
		if (entireScreen) {
			setToolBarActive(false);
			keyboardScreen.setVisible(false);
			RemoteMidlet.mainScreen.setPopup(this);
		}
		else {
			setToolBarActive(true);
			RemoteMidlet.mainScreen.setPopup((MenuPanel) null);
		}
	}

	/**
	 * Last value passed to setToolBarActive; it starts true to match the toolbar being shown.
	 */
	boolean active2 = true;

	private void setToolBarActive(boolean active) {
		active2 = active;
		toolBar.setVisible(active);
		// The button is always hidden when deactivating, and shown when activating with the
		// keyboard closed. An open keyboard therefore never gets its button back here.
		if (keyboardButton != null && keyboardScreen != null && (!active || !keyboardScreen.isVisible()))
			keyboardButton.setVisible(active);
		requestRepaint();
	}

	/**
	 * The image thread resumes only when this tab is visible, not active and its owner is visible;
	 * every other state pauses it. Without a wallpaper nothing changes.
	 */
	public final void updateImagePause() {
		// the viewer only handles gestures itself while this tab is not shown and active
		if (visible && !active && owner.isVisible()) {
			if (desktop.getWallpaper() != null)
				desktop.getWallpaper().imageThread.setPaused(false);
		}
		else {
			if (desktop.getWallpaper() != null)
				desktop.getWallpaper().imageThread.setPaused(true);
		}
	}

	/**
	 * The PC screen the image is taken from: the first one.
	 */
	public final int getScreenIndex() {
		return 0;
	}

	public final boolean isEntireScreen() {
		return entireScreen;
	}

	@Override
	public final void setAutoRefresh(boolean autoRefresh) {
		super.setAutoRefresh(autoRefresh);
		// Reads the field rather than the parameter, so the value the superclass stored decides.
		// The keyboard layouts are refreshed in both cases.
		if (this.autoRefresh) {
			toolBar.setBackActive(true);
			keyboardScreen.refreshLayouts();
		}
		else {
			toolBar.setBackActive(false);
			keyboardScreen.refreshLayouts();
		}
	}

	public final int getToolBarHeight() {
		return toolBar.getHeight();
	}

	public final void clearOverlay() {
		imageView.setOverlayImage((Image) null);
	}

	public final void rebuildKeyboard() {
		keyboardScreen.rebuild();
	}

	/**
	 * The tab counts as hidden while the desktop screen around it is not shown.
	 */
	public final boolean isHidden() {
		return !owner.isVisible();
	}

	/**
	 * While loading, the image view drops the last frame and shows its "loading image..." text.
	 */
	public final void setLoading(boolean loading) {
		// Passing false keeps the current overlay and only asks for a repaint.
		if (loading)
			clearOverlay();
		requestRepaint();
	}

	/**
	 * A frame that could not be decoded leaves the view waiting for the next one.
	 */
	public final void showDecodeError() {
		setLoading(true);
	}

	/**
	 * Called before the first image is asked for: the viewer's pause state, and with it the image
	 * request sent to the PC, is brought in line with this tab.
	 */
	public final void prepareForImage() {
		updateImagePause();
	}

	/**
	 * A layout without the gui step, so the current frame stays on screen and the pause state is
	 * not touched.
	 */
	public final void refreshActionButtons() {
		layoutPad(false);
		requestRepaint();
	}

	@Override
	public final void layout() {
		layoutPad(true);
	}

	/**
	 * Keyboard height starts at 7/10 of the width (4/10 when the aspect ratio is below 0.9), is
	 * capped at 55 mm, then at 4/5 of the tab height. Example: width 1000 and height 600 at ratio
	 * 0.9 or more gives 700; if 55 mm is above 700 px it stays, and 700*5/4 = 875 > 600 cuts it to
	 * 480.
	 */
	private void layoutPad(boolean gui) {
		int width = this.width;
		int height = this.width * 7 / 10;
		if (getAspectRatio() < 0.9f)
			height = width * 4 / 10;
		if (height > DisplayFacade.toPixelsFromMm(55.0f))
			height = DisplayFacade.toPixelsFromMm(55.0f);
		if (height * 5 / 4 > this.height) // smallest aspect ratio: 4:5
			height = this.height * 4 / 5;

		// The keyboard gets its bounds even while hidden; its visibility decides only whether the
		// image view gives up that bottom strip.
		keyboardScreen.setBounds(posX, posY + this.height - height, width, height);
		keyboardScreen.onListChanged();

		if (keyboardScreen.isVisible()) {
			imageView.setBounds(posX, posY, this.width, this.height - keyboardScreen.getHeight());
		}
		else {
			imageView.setBounds(posX, posY, this.width, this.height);
		}
		// The scaled panel covers exactly the image view, and handleScaledGesture measures touch
		// points against its position and size.
		scaledPanel.setBounds(imageView.getX(), imageView.getY(), imageView.getWidth(), imageView.getHeight());

		// The toolbar is right-aligned at the top, with its width and height both derived from the
		// panel width.
		int toolBarWidth = toolBar.widthFor(scaledPanel.getWidth());
		toolBar.setBounds(scaledPanel.getX() + scaledPanel.getWidth() - toolBarWidth, scaledPanel.getY(), toolBarWidth,
				toolBar.getPreferredSize(scaledPanel.getWidth()));

		keyboardButton.setPosition(scaledPanel.getX(), scaledPanel.getY() + scaledPanel.getHeight() - keyboardButton.getHeight());

		// Only a full layout clears the overlay and re-evaluates pausing.
		if (gui) {
			clearOverlay();

			updateImagePause();
		}
	}

	/**
	 * Back first goes to the keyboard. If closeOpenPanel reports it closed a sub-panel, the
	 * keyboard stays up and control falls through to the autoRefresh check. Otherwise the keyboard
	 * is closed and the key consumed. With autoRefresh set the popup is cleared. Any other case
	 * returns false.
	 */
	@Override
	public final boolean handlesKey(int keyCode) {
		if (keyCode == ContentView.KEY_BACK && visible) {
			if (keyboardScreen.isVisible() && !keyboardScreen.closeOpenPanel()) {
				keyboardScreen.setVisible(false);
				layoutPad(true);
				keyboardButton.setVisible(true);
				requestRepaint();

				return true;
			}
			// Clears the popup and the back control only; entireScreen and the toolbar visibility
			// are left as they are.
			if (autoRefresh) {
				RemoteMidlet.mainScreen.setPopup((MenuPanel) null);
				toolBar.setBackActive(false);
				keyboardScreen.refreshLayouts();
				repaint();
				return true;
			}
		}
		return false;
	}

	@Override
	public final void paint(Graphics g) {
		if (!isVisible())
			return;

		try {
			super.paint(g);

			if (overlayText != null) {
				g.setColor(0xFFFF00);
				g.setFont(MainScreen.fontSubtitle);
				g.drawString(overlayText, 10, 10, 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			log.fatal("paint(): exception: ", e);

			if (scaledPanel == null) {
				log.fatal("paint(): pad==null");
			}

			g.setColor(0xFF0000);
			g.setFont(MainScreen.fontSmall);
			g.drawString("ERROR", 0, 0, 0);
		}
	}

	/**
	 * Reports every named event as handled without acting on it.
	 */
	@Override
	public final boolean handleEvent(String name, Object container) {
		return true;
	}

	@Override
	public final int getEventMask() {
		return EVENT_MASK;
	}

	/**
	 * Builds at most one command string per event and sends it at the end. Moves use the end point
	 * divided by the zoom factor. Clicks, holds and releases use the start point mapped into PC
	 * coordinates in the final branch.
	 */
	@Override
	public final void handleScaledGesture(GestureEvent event) {

		float zoom;
		String command = null;

		if (event.type == 6 && !entireScreen) {
			zoom = desktop.getWallpaper().imageThread.getZoomFactor();

			if (dragging) {
				// Example: zoom 2 and end point (300,120) give "SY.MouseMove=150,60,false".
				command = "SY.MouseMove=" + (int) (event.endX / zoom) + "," + (int) (event.endY / zoom) + ",false";
			}
			else {
				command = "SY.DesktopMove=" + event.endX + "," + event.endY + "," + zoom;
			}
		}
		else if (event.type == 22 && !entireScreen) {
			pinchStartScale = desktop.getWallpaper().imageThread.getZoomFactor();
			// Length of the (endX,endY) vector becomes the pinch baseline; nothing is sent.
			pinchStartDistance = (float) Math.sqrt(event.endX * event.endX + event.endY * event.endY);
		}
		else if (event.type == 23 && !entireScreen) {
			// Example: baseline 100 at zoom 1.5 and a new length of 200 give rel 2 and zoom 3. The
			// zoom changes locally only and command stays null.
			float rel = (float) Math.sqrt(event.endX * event.endX + event.endY * event.endY) / pinchStartDistance;
			float scale = pinchStartScale * rel;
			desktop.getWallpaper().imageThread.setZoomFactor(scale);
			updateImagePause();
		}
		else if (event.type == 24 && !entireScreen) {}
		else {
			// initialize zoom
			zoom = 1 / desktop.getWallpaper().imageThread.getZoomFactor();

			// calculate offset for stored zoom
			int zoomOffsetX = desktop.getWallpaper().imageThread.getOffsetX();
			int zoomOffsetY = desktop.getWallpaper().imageThread.getOffsetY();

			// calculate offset for frame
			int frameOffsetX = scaledPanel.getWidth() / 2;
			int frameOffsetY = scaledPanel.getHeight() / 2;

			// calculate offset for view
			int viewOffsetX = scaledPanel.getX();
			int viewOffsetY = scaledPanel.getY();

			// The point is measured from the panel centre, multiplied by 1/zoom and shifted by the
			// image thread's offset. Example: panel at (0,50) sized 800x400, zoom 2, offset
			// (640,360) and start (500,250) give x = 640 + 100*0.5 = 690 and y = 0.5*0 + 360 =
			// 360.
			int x = (int) (zoomOffsetX + (event.startX - viewOffsetX - frameOffsetX) * zoom);
			int y = (int) (zoom * (event.startY - viewOffsetY - frameOffsetY) + zoomOffsetY);

			// Reached in both modes. Leaving sends -1,-1 and entering sends the mapped point,
			// after setEntireScreen has already run.
			if (event.type == 25) {
				if (entireScreen) {
					setEntireScreen(false);
					command = "SY.DesktopImage.Window=-1,-1";
				}
				else {
					setEntireScreen(true);
					command = "SY.DesktopImage.Window=" + x + "," + y;
				}
			}
			else if (event.type == 3) {
				command = "SY.MouseClickRight=" + x + "," + y;
				RemoteMidlet.sleepFor(1);
			}
			else {
				if (entireScreen) { // full-screen mode
					// In entire-screen mode only types 19, 6 and 21 send anything, and dragging is
					// not touched.
					if (event.type == 19) {
						command = "SY.MouseHoldLeft=" + x + "," + y;
						RemoteMidlet.sleepFor(1);
					}
					if (event.type == 6) {
						zoom = desktop.getWallpaper().imageThread.getZoomFactor();
						command = "SY.MouseMove=" + (int) (event.endX / zoom) + "," + (int) (event.endY / zoom) + ",false";
					}
					else if (event.type == 21) {
						command = "SY.MouseReleaseLeft=" + x + "," + y;
					}
				}
				else {
					// Press and release also set and clear dragging, which the type-6 branch above
					// reads.
					if (event.type == 1) {
						command = "SY.MouseClickLeft=" + x + "," + y;
						RemoteMidlet.sleepFor(1);
					}
					else if (event.type == 2) {
						command = "SY.MouseDoubleClick=" + x + "," + y;
						RemoteMidlet.sleepFor(1);
					}
					else if (event.type == 4) {
						dragging = true;
						command = "SY.MouseHoldLeft=" + x + "," + y;
						RemoteMidlet.sleepFor(1);
					}
					else if (event.type == 7) {
						dragging = false;
						command = "SY.MouseReleaseLeft=" + x + "," + y;
					}
				}
			}
		}

		// Pinch steps, type 24 outside entire-screen mode and unlisted types reach here with
		// command still null.
		if (command != null) {
			ConnectionManager connection = RemoteMidlet.connection;
			connection.sendEncrypted(command);
		}
	}

	@Override
	public final boolean onCommand(String name) {
		if (name.equalsIgnoreCase("SY.EntireScreen")) {
			RemoteMidlet.mainScreen.setPopup(this);
		}
		else if (name.equalsIgnoreCase("SY.EntireScreenBack")) {
			RemoteMidlet.mainScreen.setPopup((MenuPanel) null);
		}
		else if (name.equalsIgnoreCase("SY.zoomIn")) {
			desktop.getWallpaper().imageThread.zoomIn();
			// Zoom and quality changes re-run updateImagePause; the reset branch below does not.
			updateImagePause();
		}
		else if (name.equalsIgnoreCase("SY.zoomOut")) {
			desktop.getWallpaper().imageThread.zoomOut();
			updateImagePause();
		}
		else if (name.equalsIgnoreCase("SY.zoomReset")) {
			desktop.getWallpaper().imageThread.resetZoom();
		}
		else if (name.equalsIgnoreCase("SY.Quality")) {
			desktop.getWallpaper().imageThread.decreaseQuality();
			updateImagePause();
		}
		else if (name.equalsIgnoreCase("showKeyboard")) {
			// The system keyboard is used only when not on BlackBerry and the layout preference
			// equals "System" exactly; the on-screen keyboard and its button then stay as they
			// are.
			if (PlatformFacade.isNotBlackBerry() && RemoteMidlet.preferences.getKeyboardLayout().equals("System")) {
				PlatformFacade.showKeyboard();
			}
			else {
				keyboardScreen.setVisible(true);
				keyboardButton.setVisible(false);
				// Visibility is set before layoutPad because layoutPad reads it to size the image
				// view.
				layoutPad(true);
			}
			requestRepaint();
		}
		else if (name.equalsIgnoreCase("hideKeyboard")) {
			keyboardScreen.setVisible(false);
			layoutPad(true);
			keyboardButton.setVisible(true);
			requestRepaint();
		}
		else if (name.startsWith("ToolBar")) {
			if (name.endsWith("Minimise")) {
				toolBar.setMinimised(true);
			}
			else if (name.endsWith("Maximise")) {
				toolBar.setMinimised(false);
			}
			// A ToolBar name ending in neither suffix still re-lays out and repaints.
			layoutPad(false);
			requestRepaint();
		}

		return true;
	}

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		// updateImagePause reads visible, so it must run after the superclass stores the new
		// value.
		updateImagePause();
	}
}
