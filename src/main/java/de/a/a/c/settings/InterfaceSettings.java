/*
 * Builds the controls of the interface settings page and lays them out in one column, or in two on
 * wide screens. The first group holds the platform-dependent status bar and landscape check boxes
 * plus the theme list. The second holds keep-display-on with its brightness slider, vibration with
 * its intensity slider, and the colour intensity slider. getOffset computes the total content
 * height by the same rules layout uses to place the controls. onCheckChanged shows or hides a
 * slider together with its label, then lays out again and calls the owner's update.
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
import de.a.a.screens.ValueSlider;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.PlatformFacade;

public class InterfaceSettings
  extends ScrollSource
  implements CheckChangeListener
{
  private static Logger log = LoggerFactory.getLogger(InterfaceSettings.class);
  /**
   * Spacing unit for every gap, computed once when the class loads.
   */
  static int padding = MainScreen.scale(15);
  RemoteMidlet app;
  LabeledCheckBox statusBarCheck;
  LabeledCheckBox landscapeCheck;
  LabeledCheckBox vibrationCheck;
  MessageLabel vibrationIntensity;
  ValueSlider vibrationSlider;
  LabeledCheckBox keepDisplayOnCheck;
  MessageLabel brightnessSlider;
  ValueSlider brightnessBar;
  MessageLabel colourIntensity;
  ValueSlider colourSlider;
  MessageLabel themeSlider;
  SelectableList themeList;
  /**
   * Threshold from the last getOffset call; -1 until then, which makes layout fall back to
   * comparing against the height.
   */
  private int lastThreshold = -1;
  
  public InterfaceSettings(RemoteMidlet app, ContainerPanel parent)
  {
    super(parent);
    this.app = app;
    // The status bar and landscape boxes exist only on platform type 3 and stay null elsewhere, so
    // every use checks for null.
    if (PlatformFacade.getPlatformType() == 3) {
      if (PlatformFacade.getVendorCode() != 3)
      {
        statusBarCheck = new LabeledCheckBox(this, new LocalizedText("Show Status Bar"));
        statusBarCheck.setVisible(true);
        addChild((BaseComponent) statusBarCheck);
      }
      // Landscape is offered only on non-square screens outside tablet mode.
      if ((MainScreen.notSquare) && (!MainScreen.tabletMode))
      {
        landscapeCheck = new LabeledCheckBox(this, new LocalizedText("Enable Landscape Orientation"));
        landscapeCheck.setVisible(true);
        addChild((BaseComponent) landscapeCheck);
      }
    }
    // Vibration controls are skipped on platform two, leaving their three fields null.
    if (!PlatformFacade.isPlatformTwo())
    {
      vibrationCheck = new LabeledCheckBox(this, new LocalizedText("Touch Feedback: Vibration"));
      vibrationCheck.setListener((CheckChangeListener) this);
      vibrationCheck.setVisible(true);
      addChild((BaseComponent) vibrationCheck);
      // The label and slider start visible and are hidden only when onCheckChanged reports the box
      // unchecked.
      vibrationIntensity = new MessageLabel(new LocalizedText("Vibration Intensity"), this);
      vibrationIntensity.setFont(MainScreen.fontNormal);
      vibrationIntensity.setHorizontalAlign(1);
      vibrationIntensity.setVisible(true);
      addChild(vibrationIntensity);
      vibrationSlider = new ValueSlider(this, 1, 5, 1);
      vibrationSlider.setVisible(true);
      addChild(vibrationSlider);
    }
    DisplayFacade.isSupported();
    // Unlike the vibration controls, the keep-display-on box and the brightness controls are
    // always created.
    keepDisplayOnCheck = new LabeledCheckBox(this, new LocalizedText("Keep Display On"));
    keepDisplayOnCheck.setListener((CheckChangeListener) this);
    keepDisplayOnCheck.setVisible(true);
    addChild((BaseComponent) keepDisplayOnCheck);
    brightnessSlider = new MessageLabel(new LocalizedText("Display Brightness"), this);
    brightnessSlider.setFont(MainScreen.fontNormal);
    brightnessSlider.setHorizontalAlign(1);
    brightnessSlider.setVisible(true);
    addChild(brightnessSlider);
    brightnessBar = new ValueSlider(this, 1, 100, 20);
    brightnessBar.setVisible(true);
    addChild(brightnessBar);
    colourIntensity = new MessageLabel(new LocalizedText("Colour Intensity"), this);
    colourIntensity.setFont(MainScreen.fontNormal);
    colourIntensity.setHorizontalAlign(1);
    colourIntensity.setVisible(true);
    addChild(colourIntensity);
    colourSlider = new ValueSlider(this, 0, 3, 1);
    colourSlider.setVisible(true);
    addChild(colourSlider);
    themeSlider = new MessageLabel(new LocalizedText("Theme"), this);
    themeSlider.setFont(MainScreen.fontNormal);
    themeSlider.setHorizontalAlign(1);
    themeSlider.setVisible(true);
    addChild(themeSlider);
    themeList = new SelectableList(this);
    // Items are added in the order Dark, Light, Black; each carries a key and a localized label.
    themeList.addItem(new ItemPanel(themeList, themeList, "Dark", new LocalizedText("Dark")), false);
    themeList.addItem(new ItemPanel(themeList, themeList, "Light", new LocalizedText("Light")), false);
    themeList.addItem(new ItemPanel(themeList, themeList, "Black", new LocalizedText("Black")), false);
    themeList.setVisible(true);
    addChild((BaseComponent) themeList);
  }
  
  @Override
  public final int getOffset(int availableWidth, int threshold)
  {
    // wide layouts place the settings in two columns side by side
    lastThreshold = threshold;
    // For example, with width 700 and threshold 300, there are two columns of (700 - 4 * padding)
    // / 2 each; with threshold 400 there is one column of 700 - 2 * padding.
    boolean twoColumns = availableWidth >= threshold * 2;
    int w = availableWidth - padding * 2;
    if (twoColumns) {
      w = (availableWidth - padding * 4) / 2;
    }
    // Every slider row uses the colour slider's preferred height.
    int h = colourSlider.getPreferredHeight();
    // Here x sums the first group's heights and y the second group's; both are heights, not
    // coordinates.
    int x = 0;
    if (statusBarCheck != null) {
      x += statusBarCheck.getPreferredSize(w) + padding * 2;
    }
    if (landscapeCheck != null) {
      x += landscapeCheck.getPreferredSize(w) + padding * 2;
    }
    x += themeSlider.getHeight(w) + padding / 2;
    x += themeList.getPreferredSize(w) + padding * 2;
    
    int y = 0;
    if (keepDisplayOnCheck != null) {
      y += keepDisplayOnCheck.getPreferredSize(w) + padding * 2;
    }
    // Brightness rows count only while visible, matching layout, so the height shrinks when
    // keep-display-on is unchecked.
    if ((brightnessSlider != null) && (brightnessSlider.isVisible()) && (brightnessBar != null) && (brightnessBar.isVisible())) {
      y += brightnessSlider.getHeight(w) + padding + h + padding * 2;
    }
    if (vibrationCheck != null) {
      y += vibrationCheck.getPreferredSize(w) + padding * 2;
    }
    if ((vibrationIntensity != null) && (vibrationIntensity.isVisible()) && (vibrationSlider != null) && (vibrationSlider.isVisible())) {
      y += vibrationIntensity.getHeight(w) + padding + h + padding * 2;
    }
    y += colourIntensity.getHeight(w) + padding;
    y += h + padding * 2;
    // Two columns need only the taller group, while one column stacks both. Groups of 300 and 250
    // px give padding + 300 in two columns and padding + 550 in one.
    return padding + (twoColumns ? Math.max(x, y) : x + y);
  }
  
  @Override
  public final void layout()
  {
    // The two-column branch is chosen when the width is at least twice the threshold last passed
    // to getOffset(), or twice the height before getOffset() has been called.
    if (width >= (lastThreshold >= 0 ? lastThreshold : height) * 2)
    {
      int x = posX + padding;
      int y = posY + padding;
      // Column width leaves padding at both outer edges and twice the padding between the columns.
      int w = (width - padding * 4) / 2;
      int h = colourSlider.getPreferredHeight();
      if (statusBarCheck != null)
      {
        statusBarCheck.setBounds(x, y, w, statusBarCheck.getPreferredSize(w));
        y += statusBarCheck.getHeight() + padding * 2;
      }
      if (landscapeCheck != null)
      {
        landscapeCheck.setBounds(x, y, w, landscapeCheck.getPreferredSize(w));
        y += landscapeCheck.getHeight() + padding * 2;
      }
      themeSlider.setBounds(x, y, w, themeSlider.getHeight(w));
      y += themeSlider.getHeight() + padding / 2;
      themeList.setBounds(x, y, w, themeList.getPreferredSize(w));
      y += themeList.getHeight();
      // second column starts at the top again
      x += w;
      y = posY;
      // The second column starts one column width plus two paddings to the right of the first.
      x += padding * 2;
      y += padding;
      if (keepDisplayOnCheck != null) {
        keepDisplayOnCheck.setBounds(x, y, w, keepDisplayOnCheck.getPreferredSize(w));
      }
      if (keepDisplayOnCheck != null) {
        y += keepDisplayOnCheck.getHeight() + padding * 2;
      }
      if ((brightnessSlider != null) && (brightnessSlider.isVisible()) && (brightnessBar != null) && (brightnessBar.isVisible()))
      {
        brightnessSlider.setBounds(x, y, w, brightnessSlider.getHeight(w));
        y += brightnessSlider.getHeight() + padding;
        // In two columns, sliders take the full column width; only the single-column branch caps
        // them.
        brightnessBar.setBounds(x, y, w, h);
        y += brightnessBar.getHeight() + padding * 2;
      }
      if (vibrationCheck != null) {
        vibrationCheck.setBounds(x, y, w, vibrationCheck.getPreferredSize(w));
      }
      if (vibrationCheck != null) {
        y += vibrationCheck.getHeight() + padding * 2;
      }
      if ((vibrationIntensity != null) && (vibrationIntensity.isVisible()) && (vibrationSlider != null) && (vibrationSlider.isVisible()))
      {
        vibrationIntensity.setBounds(x, y, w, vibrationIntensity.getHeight(w));
        y += vibrationIntensity.getHeight() + padding;
        vibrationSlider.setBounds(x, y, w, h);
        y += vibrationSlider.getHeight() + padding * 2;
      }
      colourIntensity.setBounds(x, y, w, colourIntensity.getHeight(w));
      y += colourIntensity.getHeight() + padding;
      colourSlider.setBounds(x, y, w, h);
    }
    else
    {
      int w = width - padding * 2;
      int x = posX + padding;
      int y = posY + padding;
      int h = colourSlider.getPreferredHeight();
      // sliders are kept no wider than eight times their height
      int maxw = w;
      // For example, with slider height 40 and w 600, sliders are capped at 320 px while labels
      // and check boxes keep 600.
      if (w > h * 8) {
        maxw = h * 8;
      }
      if (statusBarCheck != null)
      {
        statusBarCheck.setBounds(x, y, w, statusBarCheck.getPreferredSize(w));
        y += statusBarCheck.getHeight() + padding * 2;
      }
      if (landscapeCheck != null)
      {
        landscapeCheck.setBounds(x, y, w, landscapeCheck.getPreferredSize(w));
        y += landscapeCheck.getHeight() + padding * 2;
      }
      themeSlider.setBounds(x, y, w, themeSlider.getHeight(w));
      y += themeSlider.getHeight() + padding / 2;
      themeList.setBounds(x, y, w, themeList.getPreferredSize(w));
      y += themeList.getHeight();
      // Gap between the two groups, needed only when they are stacked in one column.
      y += padding * 2;
      if (keepDisplayOnCheck != null) {
        keepDisplayOnCheck.setBounds(x, y, w, keepDisplayOnCheck.getPreferredSize(w));
      }
      if (keepDisplayOnCheck != null) {
        y += keepDisplayOnCheck.getHeight() + padding * 2;
      }
      if ((brightnessSlider != null) && (brightnessSlider.isVisible()) && (brightnessBar != null) && (brightnessBar.isVisible()))
      {
        brightnessSlider.setBounds(x, y, w, brightnessSlider.getHeight(w));
        y += brightnessSlider.getHeight() + padding;
        brightnessBar.setBounds(x, y, maxw, h);
        y += brightnessBar.getHeight() + padding * 2;
      }
      if (vibrationCheck != null) {
        vibrationCheck.setBounds(x, y, w, vibrationCheck.getPreferredSize(w));
      }
      if (vibrationCheck != null) {
        y += vibrationCheck.getHeight() + padding * 2;
      }
      if ((vibrationIntensity != null) && (vibrationIntensity.isVisible()) && (vibrationSlider != null) && (vibrationSlider.isVisible()))
      {
        vibrationIntensity.setBounds(x, y, w, vibrationIntensity.getHeight(w));
        y += vibrationIntensity.getHeight() + padding;
        vibrationSlider.setBounds(x, y, maxw, h);
        y += vibrationSlider.getHeight() + padding * 2;
      }
      colourIntensity.setBounds(x, y, w, colourIntensity.getHeight(w));
      y += colourIntensity.getHeight() + padding;
      colourSlider.setBounds(x, y, maxw, h);
    }
  }
  
  @Override
  public final void onCheckChanged(LabeledCheckBox check, boolean checked)
  {
    // Only keepDisplayOnCheck and vibrationCheck register this listener; the field comparisons
    // pick which label and slider to toggle.
    if (check == keepDisplayOnCheck)
    {
      if (checked)
      {
        brightnessSlider.setVisible(true);
        brightnessBar.setVisible(true);
      }
      else
      {
        brightnessSlider.setVisible(false);
        brightnessBar.setVisible(false);
      }
    }
    else if (check == vibrationCheck)
    {
      if (checked)
      {
        vibrationIntensity.setVisible(true);
        vibrationSlider.setVisible(true);
      }
      else
      {
        vibrationIntensity.setVisible(false);
        vibrationSlider.setVisible(false);
      }
    }
    // Layout skips hidden rows, so it runs again to close or reopen their space before the owner
    // is updated.
    layout();
    owner.update();
  }
}
