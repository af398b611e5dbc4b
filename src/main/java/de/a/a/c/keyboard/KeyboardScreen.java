/*
 * Builds the on-screen keyboard: a function key row on top, one to three letter layouts stacked in
 * the same area below, and a symbol keyboard that takes their place when shown. selectLayout picks
 * the letter layouts from the stored preference. setBounds stores the requested position and
 * height that layout() later reads. Key callbacks either switch layouts and panels here or become
 * "SY." messages sent through ConnectionManager. The symbol and smiley dialogs are built once in
 * the constructor and reused each time they open.
 */
package de.a.a.c.keyboard;

import app.dialog.Font;
import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;

import de.bravemex.platform.PlatformFacade;
import de.bravemex.platform.TextRenderer;
import de.bravemex.color.MathUtils;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;
import de.a.a.settings.SettingsScreen;
import de.talrolor.text.GlyphChecker;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.MainScreen;
import de.a.a.screens.Theme;

public class KeyboardScreen extends ContainerPanel implements KeyActionListener {
    
    /** Logger */
    private static Logger log = LoggerFactory.getLogger(KeyboardScreen.class);

    /** the layout name */
    public static String layoutName;
    
    // default layout name derived from the device locale
    static {
        // QWERTY stays the default when the locale property is missing or no branch below matches.
        String typeName = "QWERTY";
        
        // microedition.locale is the standard MIDP system property and may be null on some
        // devices.
        String locale = System.getProperty("microedition.locale");
        if(locale != null) {
            locale = locale.toUpperCase();
            // Locale strings longer than three characters are matched by their ending, and shorter
            // ones by their beginning.
            if(locale.length() > 3) {
                if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith(""))
                    typeName = "";
                else if(locale.endsWith("")) {
                    typeName = "";
                }
                else if(locale.endsWith("")) {
                    typeName = "";
                }
                else if(locale.endsWith("")) {
                    typeName = "";
                }
                else if(locale.endsWith(""))
                    typeName = "AZERTY";
                else if(locale.endsWith(""))
                    typeName = "AZERTY";
                else if(locale.endsWith(""))
                    typeName = "AZERTY";
                else if(GlyphChecker.hasGlyph('\u0410'))  
                {
                    // This branch runs only when the font can draw U+0410, Cyrillic capital A, so
                    // a JCUKEN default is picked only on devices that can show Cyrillic key
                    // labels.
                    if(locale.endsWith(""))
                        typeName = "JCUKEN";
                    else if(locale.endsWith(""))
                        typeName = "JCUKEN";
                    else if(locale.endsWith(""))
                        typeName = "JCUKEN";
                    else if(locale.endsWith(""))
                        typeName = "JCUKEN";
                }
            }
            else {
                if(locale.startsWith("")) {
                    typeName = "";
                }
                else if(locale.startsWith("")) {
                    typeName = "AZERTY";
                }
                else if(GlyphChecker.hasGlyph('\u0410'))  
                {
                    if(locale.startsWith(""))
                        typeName = "JCUKEN";
                }
            }
        }
        // Set once when the class loads; the layout actually built comes from the preferences read
        // in selectLayout, not from this field.
        layoutName = typeName;
    }
    
    /** the tiny font */
    protected Font tinyFont;
    /** the small font */
    protected Font smallFont;
    /** the medium font */
    protected Font mediumFont;
    /** the large font */
    protected Font largeFont;

    /** the primary layout */
    ModifierKeyboard primaryLayout;
    /** the secondary layout if any */
    ModifierKeyboard secondaryLayout;
    /** the tertiary layout if needed */
    ModifierKeyboard tertiaryLayout;
    /** the current active layout */
    ModifierKeyboard activeLayout;

	/** the function keys panel */
	FunctionKeyPanel functionKeys = new FunctionKeyPanel(this);
	/** last y location */
	private int lastY;
	/** last height */
	private int lastHeight;
	/** the symbol keyboard */
	SymbolKeyboard statusBar;
	/** the symbol panel */
	SymbolsPanel symbolsPanel;
	/** the smileys panel */
	SmileysPanel smileysPanel;
	
	public static void onListChanged() {
    }
	
	/**
     * Sets the bounds through the superclass implementation.
     */
    private boolean handleSuperEvent(int x, int y, int newWidth, int newHeight) {

        // Calls the inherited setBounds directly so the override below does not overwrite lastY
        // and lastHeight or add the function row height a second time.
        return super.setBounds(x, y, newWidth, newHeight);
    }

    /**
	 * Constructor.
	 * 
	 * @param parent the parent
	 */
	public KeyboardScreen(ContainerPanel parent) {
		
        // Children are added in order: function keys and the symbol keyboard first, then the
        // letter layouts from selectLayout.
        super(parent);

        addChild((BaseComponent) functionKeys);
        statusBar = new SymbolKeyboard(this);
        addChild((BaseComponent) statusBar);
        
        // Reads RemoteMidlet.preferences, so the preferences must already be loaded when this
        // screen is built.
        selectLayout();
        
        // create symbol panel
        symbolsPanel = new SymbolsPanel(this, RemoteMidlet.instance);
        // A close button is added only on platforms that do not need a menu key; the panel stays
        // hidden until it is opened as a dialog.
        symbolsPanel.setDone();
        if(!PlatformFacade.needsMenuKey())
            symbolsPanel.addCloseButton();
        symbolsPanel.setVisible(false);
        
        // create smiley panel
        smileysPanel = new SmileysPanel(this, RemoteMidlet.instance);
        smileysPanel.setDone();
        if(!PlatformFacade.needsMenuKey())
            smileysPanel.addCloseButton();
        smileysPanel.setVisible(false);
	}
	
	/**
	 * Turns the preference string into a layout class, then rebuilds the letter layout children
	 * only when that class has changed.
	 */
	private void selectLayout()   {
	    
	    SettingsScreen preferences = RemoteMidlet.preferences;
	    // create keys
		Class layoutClass = null;
		String layout = preferences.getKeyboardLayout();
		if(layout.equalsIgnoreCase("")) {
		    layoutClass = QwertyKeyboardVariant.class;
		}
		else if(layout.equalsIgnoreCase("AZERTY")) {
		    layoutClass = QwertyPanel.class;
		}
		else if(layout.equalsIgnoreCase("JCUKEN (\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430)")
		        && GlyphChecker.hasGlyph('\u0410')) {  
		    layoutClass = UkrainianJcukenKeyboard.class;
		}
		else if(layout.startsWith("JCUKEN")
		        && GlyphChecker.hasGlyph('\u0410')) {  
		    layoutClass = JcukenKeyboard.class;
		}
		else
		    layoutClass = QwertyKeyboard.class;
		
		// Keeping the current instances when the class is unchanged lets rebuild() run without
		// recreating keys or losing the shift state.
		if(primaryLayout != null && primaryLayout.getClass()== layoutClass) 
		    return;

		if(primaryLayout != null) 
		    removeChild(primaryLayout);
        // The extra layouts are set to null so that layout(), refreshLayouts() and the null checks
        // below skip them when the new choice has fewer layouts.
        if(secondaryLayout != null) {
            removeChild(secondaryLayout);
            secondaryLayout = null;
        }
        if(tertiaryLayout != null) {
            removeChild(tertiaryLayout);
            tertiaryLayout = null; 
        }
		
		// JCUKEN gets QWERTY as its second layout; Ukrainian gets JCUKEN second and QWERTY third.
		// The layout switch keys in onRepeat cycle through them.
		if(layoutClass == QwertyKeyboardVariant.class) {
		    primaryLayout = new QwertyKeyboardVariant(this);
		}
		else if(layoutClass == QwertyPanel.class) {
		    primaryLayout = new QwertyPanel(this);
		}
        else if(layoutClass == JcukenKeyboard.class) {
            primaryLayout = new JcukenKeyboard(this);
            secondaryLayout = new QwertyKeyboard(this);
            secondaryLayout.LOG.info("");
        }
        else if(layoutClass == UkrainianJcukenKeyboard.class) {
            primaryLayout = new UkrainianJcukenKeyboard(this);
            secondaryLayout = new JcukenKeyboard(this);
            tertiaryLayout = new QwertyKeyboard(this);
            primaryLayout.LOG.info("");
            secondaryLayout.LOG.info("");
            tertiaryLayout.LOG.info("");
        }
        else {
            primaryLayout = new QwertyKeyboard(this);
        }
		// Only the primary layout is made visible here; the others keep the visibility their
		// constructors gave them until a switch key changes it.
		primaryLayout.setVisible(true);
        addChild((BaseComponent) primaryLayout);

        if(secondaryLayout != null) 
            addChild((BaseComponent) secondaryLayout);
        if(tertiaryLayout != null) 
            addChild((BaseComponent) tertiaryLayout);

        // Shift changes and the "123" toggle act on activeLayout, so it starts at the primary
        // layout after each rebuild.
        activeLayout = primaryLayout;
	}
	
	/**
	 * Layout the panel.
	 */
	@Override
	public final void layout() {

		// Skipped until the screen has a real size, so fonts and child bounds are set on the first
		// call after setBounds.
		if(width > 0 && height > 0) {
	        
            // one key row takes a quarter of the last requested height
	        int keysHeight = lastHeight / 4;
	        // Example: setBounds(0, 200, 240, 100) with function keys shown gives super bounds y
	        // 175 and height 125; keysHeight is 100 / 4 = 25, keysWidth 24, and keysY is 175 + 125
	        // - 100 = 200.
	        int keysWidth = width / 10;
	        // Each font size is the smaller of a width-based and a height-based size so glyphs fit
	        // the key both ways; with 24 by 25 keys the large size is min(28.8, 20) = 20.
	        largeFont = TextRenderer.getFont(MathUtils.round(Math.min(keysWidth * 1.2f, keysHeight * 0.8f)),
                    1);
	        mediumFont = TextRenderer.getFont(MathUtils.round(Math.min(keysWidth * 0.8f, keysHeight * 0.5f)), 
	                1);
            smallFont = TextRenderer.getFont(MathUtils.round(Math.min(keysWidth * 0.6f, keysHeight * 0.4f)), 
                    0);
            tinyFont = TextRenderer.getFont(MathUtils.round(Math.min(keysWidth * 0.55f, keysHeight * 0.35f)),
                0);
	        
			// The function row sits at the top edge, which is the quarter of height added above
			// the requested area when the row is visible.
			functionKeys.setBounds(posX, posY, width, keysHeight);
            int keysY = posY + height - keysHeight * 4;
            primaryLayout.setBounds(posX, keysY, width, keysHeight * 4);
            if(secondaryLayout != null) 
                secondaryLayout.setBounds(posX, keysY, width, keysHeight * 4);
            if(tertiaryLayout != null) 
                tertiaryLayout.setBounds(posX, keysY, width, keysHeight * 4);
	        
			// The symbol keyboard gets the same area as the letter layouts; only visibility
			// decides which of them shows.
			statusBar.setBounds(posX, keysY, width, keysHeight * 4);
		}
	}
	
    /**
     * Paint this keyboard screen.
     * 
     * @param g the graphic context
     */
    @Override
    public final void paint(Graphics g) {
    
        // The background is filled before the children paint over it.
        if(isVisible()) {
            try {
                // paint background
                g.setColor(Theme.bevelLight.getRgb());
                g.fillRect(posX, posY, width, height);
                
                super.paint(g);
            }
            catch(Exception e) {
                e.printStackTrace();
                log.error("paint(): exception: ", e);
                g.setColor(0xff0000);
                g.setFont(MainScreen.fontSmall);
                g.drawString("ERROR", 0, 0, 0);
            }
        }
    }
    
    /**
     * Sets the state of a function key.
     * 
     * @param panelName the name of the key
     * @param startVisible the new state of the key
     */
    public final void  setPanelVisible(String panelName, boolean startVisible) {
            
        // Sets the held look of the matching function key; names that match no branch are ignored.
        if(panelName.equalsIgnoreCase(""))
            functionKeys.getAltKey().setHeld(startVisible);
        else if(panelName.equalsIgnoreCase(""))
            functionKeys.getCtrlKey().setHeld(startVisible);
        else if(panelName.equalsIgnoreCase("WIN"))
            functionKeys.getWinKey().setHeld(startVisible);
    }

    /**
     * Set the bounds of the component.
     * 
     * @param posX horizontal location
     * @param posY vertical location
     * @param width the width
     * @param height the height
     * @return <code>true</code> if the bounds where changed, <code>false</code> otherwise
     */
    @Override
    public final boolean setBounds(int posX, int posY, int width, int height) {

        // The requested y and height are stored before any change so that onRepeat can later grow
        // or shrink the screen from the same base values.
        lastY = posY;
        lastHeight = height;
        
        // With the function row visible the screen grows upward by a quarter of the requested
        // height; for height 100 at y 200 the bounds become y 175, height 125.
        if(functionKeys.isVisible())
            return handleSuperEvent(posX, lastY - lastHeight / 4, width, lastHeight
                    + lastHeight / 4); 
        else
            return handleSuperEvent(posX, posY, width, height);
    }

    /**
     * Called on key press.
     * @param keyName the Name of the key
     */
    @Override
    public final void onPress(String keyName) {
        
        // One key name turns shift on in the active layout while it is pressed; every other key is
        // sent as a key-down message.
        if(keyName.equals("")) {
            activeLayout.setShiftState(true);
        }
        else {
            ConnectionManager.sendPlain("SY.keyDown=" + keyName);
        }
    }

    /**
     * Called on a key stroke.
     * @param keyName the Name of the key
     */
    @Override
    public final void onRepeat(String keyName) {

        // Toggles the function key rows: while visible it moves to the next row, and after the
        // last row it hides the panel and sends release messages, including one for the WIN key.
        if(keyName.equalsIgnoreCase("")) {
            if (functionKeys.isVisible()) {

                if (!functionKeys.showNextRow()) {

                    functionKeys.setVisible(false);
                    ConnectionManager.sendPlain("");
                    ConnectionManager.sendPlain("");
                    ConnectionManager.sendPlain("SY.keyUp=WIN");

                }
            } else {

                functionKeys.setVisible(true);
            }

            // Bounds are recomputed from lastY and lastHeight by the same rule as setBounds, so
            // the letter keys stay in place while the function row appears or disappears above
            // them.
            if (functionKeys.isVisible()) {
                handleSuperEvent(posX, lastY - lastHeight / 4, width, lastHeight + lastHeight / 4);                 
            }
            else {
                handleSuperEvent(posX, lastY, width, lastHeight);                               
            }

            owner.requestRepaint();
            return;
        }
        // "123" swaps the active letter layout for the symbol keyboard; the branch below swaps
        // them back.
        if(keyName.equalsIgnoreCase("123")) {
            activeLayout.setVisible(false);
            statusBar.setVisible(true);
            requestRepaint();
            return;
        }
        if(keyName.equalsIgnoreCase("")) {
            statusBar.setVisible(false);
            activeLayout.setVisible(true);
            requestRepaint();
            return;
        }
        // Switch forward: a Ukrainian primary jumps to the third layout, QWERTY, and any other
        // primary goes to the second layout. This relies on secondaryLayout existing, which
        // selectLayout creates only for the JCUKEN layouts.
        if(keyName.equalsIgnoreCase("")) {
            if(primaryLayout.getClass() == UkrainianJcukenKeyboard.class) {
                primaryLayout.setVisible(false);
                secondaryLayout.setVisible(false);
                tertiaryLayout.setVisible(true);
                activeLayout = tertiaryLayout;
            }
            else {
                primaryLayout.setVisible(false);
                secondaryLayout.setVisible(true);
                activeLayout = secondaryLayout;
            }
            requestRepaint(); 
            return;
        }
        // Switch back: a Ukrainian primary shows the second layout, JCUKEN, and any other primary
        // returns to itself.
        if(keyName.equalsIgnoreCase("")) {
            if(primaryLayout.getClass() == UkrainianJcukenKeyboard.class) {
                primaryLayout.setVisible(false);
                tertiaryLayout.setVisible(false);
                secondaryLayout.setVisible(true);
                activeLayout = secondaryLayout;
            }
            else {
                secondaryLayout.setVisible(false);
                primaryLayout.setVisible(true);
                activeLayout = primaryLayout;
            }
            requestRepaint(); 
            return;
        }
        // Uses both extra layouts, so this branch expects the Ukrainian set of three layouts.
        if(keyName.equalsIgnoreCase("")) {
            secondaryLayout.setVisible(false);
            tertiaryLayout.setVisible(false);
            primaryLayout.setVisible(true);
            activeLayout = primaryLayout;
            requestRepaint(); 
            return;
        }
        if(keyName.equalsIgnoreCase("")) {
            // The symbols and smileys panels are opened as dialogs on the main screen and closed
            // again through closeOpenPanel.
            MainScreen.dialogs.openDialog(symbolsPanel);
            return;
        }
        if(keyName.equalsIgnoreCase("SMILEYS")) {
            MainScreen.dialogs.openDialog(smileysPanel);
            return;
        }
        if(keyName.equalsIgnoreCase("hideKeyboard")) {
            ((CommandReceiver) owner).onCommand("hideKeyboard");
            return;
        }        
        // Toggling here locks or unlocks shift, unlike the press and release branches that only
        // hold it while the key is down.
        if(keyName.equals("")) {
            activeLayout.toggleShift();
            return;
        }

        if (keyName.equals("")) {        
            // This key is always sent as the fixed "<-" token instead of its own name.
            ConnectionManager.sendPlain("SY.key=" + "<-");
        } 
        else { 
            // Other keys are sent as "SY.key=" followed by a name built from a prefix and the key
            // name, with two names mapped to fixed values.
            String sendName;
            if (keyName.equals("")) {
                sendName =  ""+"";
            }
            else if(keyName.equals("")) {
                sendName = ""+"TAB";
            }
            else {
                sendName = ""+keyName;
            }
            ConnectionManager.sendPlain("SY.key=" + sendName);
            // Shift works for one key stroke: after a character it is cleared unless the shift key
            // is held, which means it is locked.
            if(!activeLayout.shiftKey.held) { 
                // if Shift is pressed and locked - don't change back
                activeLayout.setShiftState(false); 
            }
        }
    }
    
    /**
     * Called on key release.
     * @param keyName the Name of the key
     */
    @Override
    public final void onRelease(String keyName) {

        // Releasing the shift key clears the shift state; releasing any other key sends its name
        // as a release message.
        if(keyName.equals("")) {
            activeLayout.setShiftState(false);
        }
        else {
            ConnectionManager.sendPlain("" + keyName);
        }
    }
    
    /**
     * Repaint this component.
     */
    @Override
    public final void requestRepaint() {
        
        // Forwards the repaint request only when this screen is visible and has an owner.
        if(visible && owner != null)
            owner.requestRepaint();
    }
    
    /**
     * Lays out all keyboard layouts again. 
     */
    public final void refreshLayouts() {
        
        // Lays out the child keys of each existing letter layout again without changing the bounds
        // set in layout().
        primaryLayout.layout();
        if(secondaryLayout != null) {
            secondaryLayout.layout();
        }
        if(tertiaryLayout != null) {
            tertiaryLayout.layout();
        }
    }
    
    /**
     * Rebuild this keyboard screen according to the current preferences.
     */
    public final void rebuild() {
        
        // selectLayout comes first so that a newly created layout gets its bounds and fonts from
        // layout() before the repaint.
        selectLayout();
        layout();
        requestRepaint();
    }
    
    /**
     * Closes the symbol or smiley panel of this screen if one is open.
     * 
     * @return <code>true</code> if a panel was open, <code>false</code>
     *          otherwise
     */
    public final boolean closeOpenPanel() {
        
        // The || stops at the first dialog that closes, so the smileys panel is tried only when
        // the symbols panel was not open.
        return MainScreen.dialogs.closeDialog(symbolsPanel)
                || MainScreen.dialogs.closeDialog(smileysPanel);
    }

	/**
	 * Gets the symbol panel.
	 * 
	 * @return the panel
	 */
	public final SymbolsPanel getSymbolsPanel() {
		
		return symbolsPanel;
	}

	/**
	 * Gets the smileys panel.
	 * 
	 * @return the panel
	 */
	public final SmileysPanel getSmileysPanel() {
		
		return smileysPanel;
	}
}
