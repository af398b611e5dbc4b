/*
 * Provides a touch mouse area with a scroll wheel strip to its right, and an on-screen keyboard
 * that takes a strip at the bottom. Entire-screen and keyboard buttons sit on the mouse area's
 * corners. layout sizes the keyboard with the same rule as the desktop tab's layoutPad, then gives
 * the mouse area the remaining height and the width left after the wheel gap and wheel strip.
 * onCommand and the Back key open and close the keyboard and the popup. setAutoRefresh swaps the
 * two entire-screen buttons so only one of them shows.
 */
package de.a.a.c.desktop;

import de.bravemex.android.ContentView;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.PlatformFacade;
import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.MouseZoomPanel;
import de.a.a.screens.ScrollWheelPanel;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.a.a.c.keyboard.KeyboardScreen;

public class MouseTab extends MenuPanel implements CommandReceiver {

	private static Logger log = LoggerFactory.getLogger(MouseTab.class);

	RemoteMidlet app;

	Desktop desktop;

	MouseZoomPanel mouseArea;

	ScrollWheelPanel scrollWheel;

	TextButton entireScreenButton;

	TextButton entireScreenBackButton;

	TextButton keyboardButton;

	KeyboardScreen keyboardPanel;

	/**
	 * The back button is added without being made visible; setAutoRefresh later shows exactly one
	 * of the two entire-screen buttons.
	 */
	public MouseTab(RemoteMidlet app, Desktop desktop) {
		super(desktop);
		setTitle("Mouse");
		background = Theme.bevelLight;
		this.app = app;
		this.desktop = desktop;

		setFlag(1, false);
		setFlag(16, RemoteMidlet.preferences.isDisableSwipe());

		helpPage = "help_mouse";
		mouseArea = new MouseZoomPanel(this);
		mouseArea.setVisible(true);
		addChild(mouseArea);

		scrollWheel = new ScrollWheelPanel(this);
		scrollWheel.setVisible(true);
		addChild(scrollWheel);

		entireScreenButton = new TextButton("SY.EntireScreen", null, "fullscreen", app, this, false, Theme.iconShade);
		// All three buttons route their command names to onCommand through this listener.
		entireScreenButton.setClickListener((CommandReceiver) this);
		entireScreenButton.setIconScale(entireScreenButton.getIconScale() * 0.9f);
		entireScreenButton.setBackground(Theme.selected);
		entireScreenButton.setVisible(true);
		addChild(entireScreenButton);

		entireScreenBackButton = new TextButton("SY.EntireScreenBack", null, "fullscreen_back", app, this, false, Theme.iconShade);
		entireScreenBackButton.setClickListener((CommandReceiver) this);
		entireScreenBackButton.setBackground(Theme.selected);
		addChild(entireScreenBackButton);

		keyboardButton = new TextButton("showKeyboard", null, "keyboard/keyboard", app, this, false, Theme.iconShade);
		keyboardButton.setClickListener((CommandReceiver) this);
		keyboardButton.setIconScale(keyboardButton.getIconScale() * 0.7f);
		keyboardButton.setBackground(Theme.selected);
		keyboardButton.setVisible(true);
		addChild(keyboardButton);

		// All three buttons are squares of 55 scaled units.
		int prefs = MainScreen.scale(55);
		entireScreenButton.setSize(prefs, prefs);
		entireScreenBackButton.setSize(prefs, prefs);
		keyboardButton.setSize(prefs, prefs);

		keyboardPanel = new KeyboardScreen(this);
		addChild((BaseComponent) keyboardPanel);
		addChild((BaseComponent) keyboardPanel.getSymbolsPanel());
		addChild((BaseComponent) keyboardPanel.getSmileysPanel());
	}

	public final KeyboardScreen getKeyboardPanel() {
		return keyboardPanel;
	}

	@Override
	public final void layout() {
		// One eighth of the width, also used as the scroll wheel strip's width.
		int buttonHeight = this.width / 8;

		// 2.7% of the width, capped at 2 mm, kept as a gap between the mouse area and the wheel.
		// Example: width 800 gives 21 px (if 2 mm is more) and a button height of 100. The mouse
		// area is then 679 wide, and the wheel starts at posX+700 and ends at posX+800.
		int wheelWidth = (int)(this.width * 0.027);
		if (wheelWidth > DisplayFacade.toPixelsFromMm(2.0f))
			wheelWidth = DisplayFacade.toPixelsFromMm(2.0f);

		int width = this.width;
		int height = this.width * 7 / 10;
		if (getAspectRatio() < 0.9f)
			height = width * 4 / 10;
		if (height > DisplayFacade.toPixelsFromMm(55.0f))
			height = DisplayFacade.toPixelsFromMm(55.0f);
		if (height * 5 / 4 > this.height) // smallest aspect ratio: 4:5
			height = this.height * 4 / 5;

		keyboardPanel.setBounds(posX, posY + this.height - height, width, height);
		keyboardPanel.onListChanged();
		if (keyboardPanel.isVisible()) {
			mouseArea.setBounds(posX, posY, this.width - wheelWidth - buttonHeight, this.height - height);
		}
		else {
			mouseArea.setBounds(posX, posY, this.width - wheelWidth - buttonHeight, this.height);
		}
		scrollWheel.setBounds(wheelWidth + (mouseArea.getX() + mouseArea.getWidth()), mouseArea.getY(), buttonHeight, mouseArea.getHeight());

		// Both entire-screen buttons share the top-left corner.
		entireScreenButton.setPosition(mouseArea.getX(), mouseArea.getY());
		entireScreenBackButton.setPosition(mouseArea.getX(), mouseArea.getY());
		keyboardButton.setPosition(mouseArea.getX(), mouseArea.getY() + mouseArea.getHeight() - keyboardButton.getHeight());
	}

	@Override
	public final boolean handlesKey(int keyCode) {
		// Same order as the desktop tab: an open keyboard sub-panel, then the keyboard, then the
		// popup when autoRefresh is set.
		if (keyCode == ContentView.KEY_BACK && visible) {
			if (keyboardPanel.isVisible() && !keyboardPanel.closeOpenPanel()) {
				keyboardPanel.setVisible(false);
				layout();
				keyboardButton.setVisible(true);
				requestRepaint();
				return true;
			}
			if (autoRefresh) {
				RemoteMidlet.mainScreen.setPopup((MenuPanel) null);
				keyboardPanel.refreshLayouts();
				repaint();
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean handleEvent(String name, Object container) {
		return true;
	}

	@Override
	public final boolean onCommand(String name) {
		if (name.equalsIgnoreCase("SY.EntireScreen")) {
			RemoteMidlet.mainScreen.setPopup(this);
		}
		else if (name.equalsIgnoreCase("SY.EntireScreenBack")) {
			RemoteMidlet.mainScreen.setPopup((MenuPanel) null);
		}
		else if (name.equalsIgnoreCase("showKeyboard")) {
			if (PlatformFacade.isNotBlackBerry() && RemoteMidlet.preferences.getKeyboardLayout().equals("System")) {
				PlatformFacade.showKeyboard();
				// Returns at once, so the on-screen keyboard and its button stay unchanged.
				return true;
			}
			// Visibility is set before layout because layout reads it to size the mouse area.
			keyboardPanel.setVisible(true);
			keyboardButton.setVisible(false);
			layout();
			requestRepaint();
		}
		else if (name.equalsIgnoreCase("hideKeyboard")) {
			keyboardPanel.setVisible(false);
			layout();
			keyboardButton.setVisible(true);
			requestRepaint();
		}
		// Returns true for every name, known or not.
		return true;
	}

	public final void refreshKeyboard() {
		keyboardPanel.rebuild();
	}

	@Override
	public final void setAutoRefresh(boolean autoRefresh) {
		super.setAutoRefresh(autoRefresh);
		// Reads the field after the superclass stored it: true shows only the back button, false
		// only the entire-screen button, and the keyboard layouts are refreshed either way.
		if (this.autoRefresh) {
			entireScreenButton.setVisible(false);
			entireScreenBackButton.setVisible(true);
			keyboardPanel.refreshLayouts();
		}
		else {
			entireScreenBackButton.setVisible(false);
			entireScreenButton.setVisible(true);
			keyboardPanel.refreshLayouts();
		}
	}
}
