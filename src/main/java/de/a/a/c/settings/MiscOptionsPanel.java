/*
 * Builds the scrollable body of the misc settings tab: an optional beta-updates checkbox, a
 * keyboard-layout caption and selector, and a Show Advanced Options checkbox that reveals up to
 * three further checkboxes. Which widgets exist depends on PlatformFacade at construction, so
 * several fields can stay null, and each method that touches them checks for null. getOffset sums
 * the heights of what is currently shown for the scrolling container, and layout stacks the
 * widgets top to bottom at the inner width. onCheckChanged toggles the advanced boxes and then
 * lays the panel out again; MiscSettingsPage exposes the widgets to the settings controller.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.CheckChangeListener;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.ItemPanel;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.ScrollSource;
import de.a.a.screens.SelectableList;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.GlyphChecker;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.PlatformFacade;

public class MiscOptionsPanel
extends ScrollSource
implements CheckChangeListener
{

    private static Logger LOG = LoggerFactory.getLogger(MiscOptionsPanel.class);

    static int MARGIN = MainScreen.scale(15);

    RemoteMidlet app;

    // Beta
    LabeledCheckBox receiveBetaCheckbox;

    // Keyboard Layout
    MessageLabel keyboardLayoutList;
    /**
     * Entries are QWERTY, QWERTZ and AZERTY, then the two JCUKEN entries only when the glyph test
     * passes, then System only when isNotBlackBerry holds. Only the first three indexes are fixed:
     * on a device failing the glyph test, index 3 is System rather than a JCUKEN layout.
     */
    SelectableList keyboardLayoutSelector;

    /**
     * This is the only checkbox here that is given this panel as its listener. The three boxes
     * below start hidden and follow its state.
     */
    LabeledCheckBox showAdvancedCheckbox;
    /**
     * Created only when getPlatformType() is 3, which is the reverse of the beta checkbox's test,
     * so at most one of the two exists. Otherwise it is null.
     */
    LabeledCheckBox allowExitCheckbox;
    /**
     * Null on platforms where isPlatformTwo() holds, and MiscSettingsPage.getStayConnectedBox then
     * returns null.
     */
    LabeledCheckBox stayConnectedCheckbox;
    LabeledCheckBox disableSwipeCheckbox;


    public MiscOptionsPanel(RemoteMidlet app, ContainerPanel owner)
    {
        super(owner);

        this.app = app;

        // The beta box stays null when the platform type is 3. getOffset and layout then skip both
        // the box and its double margin.
        if (PlatformFacade.getPlatformType() != 3) {
            receiveBetaCheckbox = new LabeledCheckBox(this, new LocalizedText("Receive Beta Updates"));
            receiveBetaCheckbox.setVisible(true);
            addChild((BaseComponent)receiveBetaCheckbox);
        }

        keyboardLayoutList = new MessageLabel(new LocalizedText("Keyboard Layout"), this);
        keyboardLayoutList.setFont(MainScreen.fontNormal);
        keyboardLayoutList.setHorizontalAlign(1);
        keyboardLayoutList.setVisible(true);
        addChild(keyboardLayoutList);

        keyboardLayoutSelector = new SelectableList(this);
        keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, "QWERTY"), false);
        keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, "QWERTZ"), false);
        keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, "AZERTY"), false);
        if (GlyphChecker.hasGlyph((char)0x0410)) {
            keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, new LocalizedText("JCUKEN (Русский)")), false);
            keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, new LocalizedText("JCUKEN (Українська)")), false);
        }
        if (PlatformFacade.isNotBlackBerry()) {
            keyboardLayoutSelector.addItem(new ItemPanel(keyboardLayoutSelector, keyboardLayoutSelector, "System", new LocalizedText("Default Keyboard")), false);
        }
        keyboardLayoutSelector.setVisible(true);
        addChild((BaseComponent)keyboardLayoutSelector);

        showAdvancedCheckbox = new LabeledCheckBox(this, new LocalizedText("Show Advanced Options"));
        showAdvancedCheckbox.setListener((CheckChangeListener)this);
        showAdvancedCheckbox.setVisible(true);
        addChild((BaseComponent)showAdvancedCheckbox);

        if (PlatformFacade.getPlatformType() == 3) {
            allowExitCheckbox = new LabeledCheckBox(this, new LocalizedText("Allow to Exit TouchRemote"));
            // Starts hidden, and only onCheckChanged shows it, when Show Advanced Options is
            // switched on.
            allowExitCheckbox.setVisible(false);
            addChild((BaseComponent)allowExitCheckbox);
        }

        if (!PlatformFacade.isPlatformTwo()) {
            stayConnectedCheckbox = new LabeledCheckBox(this, new LocalizedText("Stay connected when in Background"));
            stayConnectedCheckbox.setVisible(false);
            addChild((BaseComponent)stayConnectedCheckbox);
        }

        disableSwipeCheckbox = new LabeledCheckBox(this, new LocalizedText("Disable swipe gestures for Mouse and Desktop"));
        disableSwipeCheckbox.setVisible(false);
        addChild((BaseComponent)disableSwipeCheckbox);
    }


    @Override
    public final int getOffset(int maxWidth, int maxHeight)
    {
        maxWidth -= MARGIN * 2;
        // Running total of stacked heights and gaps. With MARGIN 15, a 40 px beta box, a 20 px
        // caption, a 150 px selector, a 40 px advanced box and nothing advanced shown, the result
        // is 15 + 70 + 27 + 180 + 55 = 347. MARGIN / 2 rounds down to 7.
        int offset = MARGIN;
        if (receiveBetaCheckbox != null) {
            offset += receiveBetaCheckbox.getPreferredSize(maxWidth) + MARGIN * 2;
        }
        offset += keyboardLayoutList.getHeight(maxWidth) + MARGIN / 2;
        offset += keyboardLayoutSelector.getPreferredSize(maxWidth) + MARGIN * 2;
        offset += showAdvancedCheckbox.getPreferredSize(maxWidth) + MARGIN;
        // Hidden advanced boxes add nothing, so the scrollable height grows only after Show
        // Advanced Options is switched on.
        if (allowExitCheckbox != null && allowExitCheckbox.isVisible()) {
            offset += MARGIN + allowExitCheckbox.getPreferredSize(maxWidth);
            offset += MARGIN;
        }
        if (stayConnectedCheckbox != null && stayConnectedCheckbox.isVisible()) {
            offset += MARGIN + stayConnectedCheckbox.getPreferredSize(maxWidth);
            offset += MARGIN;
        }
        if (disableSwipeCheckbox.isVisible()) {
            offset += MARGIN + disableSwipeCheckbox.getPreferredSize(maxWidth);
            offset += MARGIN;
        }
        return offset;
    }


    @Override
    public final void layout()
    {
        // The inner width leaves MARGIN on both sides. With width 300 and MARGIN 15, widgets are
        // 270 px wide and start at posX + 15.
        int maxWidth = width - 2 * MARGIN;
        int x = posX + MARGIN;
        int y = posY + MARGIN;

        if (receiveBetaCheckbox != null) {
            receiveBetaCheckbox.setBounds(x, y, maxWidth, receiveBetaCheckbox.getPreferredSize(maxWidth));
            y += receiveBetaCheckbox.getHeight() + MARGIN * 2;
        }
        keyboardLayoutList.setBounds(x, y, maxWidth, keyboardLayoutList.getHeight(maxWidth));
        y += keyboardLayoutList.getHeight() + MARGIN / 2;
        keyboardLayoutSelector.setBounds(x, y, maxWidth, keyboardLayoutSelector.getPreferredSize(maxWidth));
        y += keyboardLayoutSelector.getHeight() + MARGIN * 2;
        showAdvancedCheckbox.setBounds(x, y, maxWidth, showAdvancedCheckbox.getPreferredSize(maxWidth));
        y += showAdvancedCheckbox.getHeight() + MARGIN * 2;
        // Bounds are set for the advanced boxes whether or not they are visible; only their
        // existence is checked here.
        if (allowExitCheckbox != null) {
            allowExitCheckbox.setBounds(x, y, maxWidth, allowExitCheckbox.getPreferredSize(maxWidth));
            y += allowExitCheckbox.getHeight() + MARGIN * 2;
        }
        if (stayConnectedCheckbox != null) {
            stayConnectedCheckbox.setBounds(x, y, maxWidth, stayConnectedCheckbox.getPreferredSize(maxWidth));
            y += stayConnectedCheckbox.getHeight() + MARGIN * 2;
        }
        disableSwipeCheckbox.setBounds(x, y, maxWidth, disableSwipeCheckbox.getPreferredSize(maxWidth));
        y +=  disableSwipeCheckbox.getHeight() + MARGIN;
    }


    @Override
    public final void onCheckChanged(LabeledCheckBox caller, boolean isOn)
    {
        // Only the Show Advanced Options box changes visibility, and any other caller just leads
        // to a new layout.
        if (caller == showAdvancedCheckbox) {
            if (isOn) {
                if (allowExitCheckbox != null) {
                    allowExitCheckbox.setVisible(true);
                }
                if (stayConnectedCheckbox != null) {
                    stayConnectedCheckbox.setVisible(true);
                }
                disableSwipeCheckbox.setVisible(true);
            } else {
                if (allowExitCheckbox != null) {
                    allowExitCheckbox.setVisible(false);
                }
                if (stayConnectedCheckbox != null) {
                    stayConnectedCheckbox.setVisible(false);
                }
                disableSwipeCheckbox.setVisible(false);
            }
        }
        // Layout follows the visibility change so positions match the new set of shown boxes.
        // owner.update() is then called on the page passed to the constructor.
        layout();
        owner.update();
    }
}
