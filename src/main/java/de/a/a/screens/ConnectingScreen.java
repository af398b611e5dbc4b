/*
 * Builds the connection status page from an animated connecting icon, a message list, Stop and
 * Connect buttons that share one spot, a status panel, and a fling container that wraps an app bar
 * in tablet mode or a running apps panel otherwise. layout stacks the status panel, messages, icon
 * and buttons in one of two arrangements chosen by aspect ratio. It reads child heights, so it
 * must run after every child exists. setStatus decides for each connection state which children
 * show, and repaint and invalidate requests reach RemoteMidlet only while the page is visible.
 */
package de.a.a.screens;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.MenuModule;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.PlatformFacade;
import java.util.Vector;

/**
 * 
 * Page showing the connection status with stop and connect buttons
 * and, once connected, the menu.
 * 
 */
public class ConnectingScreen extends HelpSettingsPage {

	/**
	 * Static, so every instance shares it; the constructor sets it to the scaled 180, and layout
	 * uses it as the minimum width of both buttons.
	 */
	static int buttonWidth;
	
		
	private static Logger log = LoggerFactory.getLogger(ConnectingScreen.class);
	
	/** margin defined by iconRatio * shortSide */
	static float iconRatio = 0.013f;
	static float ratio = 0.55f;

	/**
	 * Static like gap below; layout recomputes both on every call, so their initial values matter
	 * only before the first layout.
	 */
	static int margin = 0;
	
	static int gap = MainScreen.shortSide / 3;
	
	private MenuModule listener = null;
		
	public MessageLabel menuList = null;
	
	/*
	 * children 
	 */
	AnimatedImage connectingIcon;
	
	/** 
	 * Button to cancel the connection process.
	 */
	TextButton stopButton; 
	TextButton resumeButton;
	
	/**
	 * shows the current connection status 
	 */
	private LockablePanel statusLabel;

    ScrollSource menuView;
	
	/**
	 * contains the menu
	 */
	FlingContainer infoPanel;
		
	public ConnectingScreen(RemoteMidlet app, LocalizedText title) {
		super( title, app);
		
		System.currentTimeMillis();
		
		if (MainScreen.tabletMode) {
			background = Theme.bevelLight;
		} else {
			background = Theme.bevelDark;
		}
		
		if (PlatformFacade.isAndroid()) {
			helpPage   = "help_menu_android"; 
		} else if (PlatformFacade.isPlatformTwoFlavorThree()) {
			helpPage   = "help_menu_asha"; 
		} else {
			helpPage   = "help_menu"; 
		}
		
		// Both items go to index 0, so Info ends up first and Wake second, ahead of anything
		// already in menuItems.
		menuItems.insertElementAt(new PlaylistItem("Wake", new LocalizedText("Wake Computer"), RemoteMidlet.mainScreen), 0);
		menuItems.insertElementAt(new PlaylistItem("Info", new LocalizedText("Info"), RemoteMidlet.mainScreen), 0);

		int iconSize = MainScreen.scale(72);
		connectingIcon = new AnimatedImage("connecting_icon", iconSize, 4, 2, this);
		connectingIcon.setPixelMask(new int[] {0,0,1,2,3,4,5,6,7});
		addChild(connectingIcon);

		menuList = new MessageLabel(this, 2);
		menuList.setDefaultFont(MainScreen.fontNormal);
		addChild(menuList);
		
		buttonWidth = MainScreen.scale(180);
		// Button height is 45 percent of the width and the inset 15 percent of the height: a width
		// of 180 gives height 81 and inset round(12.15) = 12.
		int buttonHeight = (buttonWidth * 45 / 100);
		int buttonInset  = MathUtils.round(buttonHeight * 0.15f);
		Font buttonFont = MainScreen.fontSubtitle;

		// Stop and Connect get the same bounds in layout; setStatus shows at most one of them at a
		// time.
		stopButton = new TextButton("Connecting.Stop", new LocalizedText("Stop"), null, app, this);
		stopButton.setInset(buttonInset);
		stopButton.setSize(buttonWidth, buttonHeight);
		stopButton.setFont(buttonFont);
		addChild(stopButton);

		resumeButton = new TextButton("Connecting.Resume", new LocalizedText("Connect"), null, app, this);
		resumeButton.setInset(buttonInset);
		resumeButton.setSize(buttonWidth, buttonHeight);
		resumeButton.setFont(buttonFont);
		addChild(resumeButton);


		statusLabel = new LockablePanel(this);
		statusLabel.setVisible(true);
		addChild(statusLabel);

		if (MainScreen.tabletMode) {
		    menuView = new AppBar(app, this);
		} else {
		    menuView = new RunningAppsPanel(app, this);
		}
		
		infoPanel = new FlingContainer(this, menuView, app);
		infoPanel.disableTopAlign();
		addChild(infoPanel);

		// Must follow every addChild above, since layout measures the message list, the icon and
		// the stop button.
		layout();
	}

    @Override
    public final TextButton findButton(String id) {
        // Buttons found by the superclass take precedence; the menu view is searched only when
        // that lookup returns null.
        TextButton button  = super.findButton(id);
        if (button==null) {
            button = menuView.findButton(id);
        }

        return button;
    }

	@Override
	public final void layout() {


		// Portrait-like branch: the status panel spans the full width at a sixth of the height
		// with no outer margins, and the fling container fills the rest of the height.
		if (aspectRatio < 1) {

			int padding = (int)(MainScreen.shortSide   * 0.012);

			int height = this.height;
			int width  = this.width;
			
			margin    = MathUtils.round(MainScreen.shortSide * iconRatio);
			gap = (MainScreen.shortSide - margin * 2) / 3;

			statusLabel.setBounds(posX, this.posY, width, height / 6);

			int controlHeight = height - statusLabel.getHeight();

			int controlTop = this.posY + statusLabel.getHeight() + 0;
			infoPanel.setBounds(posX, controlTop, width, controlHeight);
							
			// The height left after the message list, icon and button is cut into six shares: one
			// above the list, two between list and icon, two between icon and button, and one
			// below.
			int controlGap = (controlHeight 
							- menuList.getHeight(this.width - padding * 2)
							- connectingIcon.getHeight()
							- stopButton.height
					   );
			
			
			controlGap = controlGap / 6;
			
			// The gap is capped at 618/2000 of the button height; an 81 pixel button caps it at
			// 50058 / 2000 = 25.
			int maxGap = stopButton.height * 618 / 2000;
			if (controlGap > maxGap) {
				controlGap = maxGap; 
			}
			
			int controlY = controlTop + controlGap;
			
			menuList.setBounds(posX + padding, controlY, width - 2 * padding, menuList.getHeight(width - 2 * padding));
			
			controlY = controlY + menuList.getHeight() + controlGap * 2 + connectingIcon.getHeight() / 2;
			connectingIcon.centerAt(this.width / 2, controlY);
			
			// move OK/Stop button below menu and the image
			controlY = controlY + controlGap * 2 + connectingIcon.getHeight() / 2 + stopButton.height / 2;
			// Each button is at least buttonWidth wide, and wider when its preferred width is
			// larger.
			stopButton.setCentered( posX + this.width / 2, controlY, Math.max(buttonWidth, stopButton.getPreferredWidth()), stopButton.height);
			resumeButton.setCentered( posX + this.width / 2, controlY, Math.max(buttonWidth, resumeButton.getPreferredWidth()), resumeButton.height);

			
		} else {

			// Landscape branch: margin follows the width here, and gap is a third of the width
			// left inside both margins.
			margin = MathUtils.round(width * iconRatio);

			gap = (width - margin * 2) / 3;
			
			
			int padding = (int)(MainScreen.shortSide   * 0.012);

			int height = this.height;
			int width  = this.width;
			
			int top = this.posY;
			
			// status label height, limited to a fifth of the height
			int labelHeight = gap * 2 / 3;
			// Example: width 900 gives margin round(11.7) = 12 and gap (900 - 24) / 3 = 292, so
			// labelHeight starts at 194; tablet mode replaces that with the scaled 80, and with a
			// page height of 500 the cap below limits the result to 100.
			if (MainScreen.tabletMode) {
				labelHeight = MainScreen.scale(80);
			}
			if (labelHeight > height / 5) {
				labelHeight = height / 5;
			}
			statusLabel.setBounds(posX + margin, top + margin, width - 2 * margin, labelHeight);

			// Three margins come off the height, one above the label and two between the label and
			// the container, so the container's bottom meets the page's bottom edge.
			int controlHeight = height - (statusLabel.getHeight() + margin * 3);

			int controlTop = top + margin + statusLabel.getHeight() + margin * 2;
			infoPanel.setBounds(posX + margin, controlTop, width - margin * 2, controlHeight);
							
			int controlGap = (controlHeight 
							- menuList.getHeight(width - padding * 2)
							- connectingIcon.getHeight()
							- stopButton.height
					   );
			
			
			controlGap = controlGap / 6;
			
			int maxGap = stopButton.height * 618 / 2000;
			if (controlGap > maxGap) {
				controlGap = maxGap; 
			}
			
			int controlY = controlTop + controlGap;
			
			menuList.setBounds(posX + padding, controlY, width - 2 * padding, menuList.getHeight(width - 2 * padding));
			
			controlY = controlY + menuList.getHeight() + controlGap * 2 + connectingIcon.getHeight() / 2;
			connectingIcon.centerAt(posX + this.width / 2, controlY);
			
			// move OK/Stop button below menu and the image
			controlY = controlY + controlGap * 2 + connectingIcon.getHeight() / 2 + stopButton.height / 2;
			stopButton.setCentered( posX + this.width / 2, controlY, Math.max(buttonWidth, stopButton.getPreferredWidth()), stopButton.height);
			resumeButton.setCentered( posX + this.width / 2, controlY, Math.max(buttonWidth, resumeButton.getPreferredWidth()), resumeButton.height);
		}

	}
	
	/**
	 * Updates the status label, the message lines and the visibility
	 * of the controls for the given connection state.
	 * 
	 * The menu lines are plain strings. These are transformed into 
	 * LocalizedTexts before they are passed to the menuList.
	 * 
	 * @param state
	 * @param text
	 * @param menu
	 */
	public final void setStatus(final int state, final String[] text, String[] menu) {
		// The lock covers only the child updates; the repaint request runs after the lock is
		// released.
		synchronized (this) {
			statusLabel.update(state, text);
			menuList.setRichLines(LocalizedText.createAll(menu));
			
			// State 1 shows only the fling container. Any other state hides the container and
			// shows the message list: state 0 animates the icon and shows Stop, state 4 shows a
			// still icon and no button, and every other state shows a still icon with Connect.
			if (state == 1) {
				infoPanel.setVisible(true);
				connectingIcon.setVisible(false);
				menuList.setVisible(false);
				stopButton.setVisible(false);
				resumeButton.setVisible(false);
				
			} else {
				infoPanel.setVisible(false);
				if (state == 0) {
					connectingIcon.setAnimating(true);
					connectingIcon.setVisible(true);
				} else {
					connectingIcon.setAnimating(false);
					connectingIcon.setVisible(true);
				}
				
				if (state == 0) {
					resumeButton.setVisible(false);
					stopButton.setVisible(true);
				} else if (state == 4) {
					resumeButton.setVisible(false);
					stopButton.setVisible(false);
				} else {
					stopButton.setVisible(false);
					resumeButton.setVisible(true);
				}
				menuList.setVisible(true);
			}
		}
		requestRepaint();
	}


	public final void setListener(MenuModule listener) {
		this.listener = listener;
		this.menu = listener;
	}

	
	
	/**
	 * Forwards the list according to the runtime class of menuView; if menuView is neither panel
	 * type, the list is ignored.
	 */
	public final void setApps(Vector apps) {
	    if (RunningAppsPanel.class.isAssignableFrom(menuView.getClass())) {
	        ((RunningAppsPanel)menuView).setApps(apps);
	    } else if (AppBar.class.isAssignableFrom(menuView.getClass())) {
            ((AppBar)menuView).setApps(apps);
        }
	}
	
	@Override
	public final void invalidateRegion(int x, int y, int width, int height) {
		// Both invalidate methods do nothing while the page is hidden; this one goes to
		// requestRedraw, and invalidateArea goes to repaintRegion.
		if (visible) {
			RemoteMidlet.requestRedraw(x, y, width, height);	
		}		
	}
	
	@Override
	public final void invalidateArea(int x, int y, int width, int height) {
		if (visible) {
			RemoteMidlet.repaintRegion(x, y, width, height);
		}
	}

	
	public final void setExitVisible(boolean visible) {
		
		// Only the last item is examined: Exit is appended when it is not the last item, and it is
		// removed only when it is last. Vector.lastElement throws NoSuchElementException on an
		// empty vector; the constructor leaves at least two items.
		PlaylistItem lastItem = (PlaylistItem) menuItems.lastElement(); 
		
		if (visible) {
			if (lastItem.title.equals("SY.ThisClose")) { // already exists
			} else {
				menuItems.addElement( new PlaylistItem("SY.ThisClose", new LocalizedText("Exit TouchRemote"), RemoteMidlet.mainScreen));
			}
		} else {
			if (lastItem.title.equals("SY.ThisClose")) {
				menuItems.removeElement(lastItem);
			} else {
				// doesnt exist
			}
		}
	}
	
	@Override
	public final void requestRepaint() {
		// Covers the page's whole bounds and, like repaint below, does nothing while the page is
		// hidden.
		if (visible) {
			RemoteMidlet.requestRedraw(posX, posY, width, height);	
		}
	}
	@Override
	public final void repaint() {
		if (visible) {
			RemoteMidlet.repaintRegion(posX, posY, width, height);
		}
	}

}
