/*
 * Settings page titled Interface that wraps an InterfaceSettings content panel in a fling-scroll
 * container and centres it horizontally. The getters hand out the content's individual controls so
 * other code can read or set them. Those for controls that InterfaceSettings creates only on some
 * platforms return null elsewhere.
 */
package de.a.a.c.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.LabeledCheckBox;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.SelectableList;
import de.a.a.screens.ValueSlider;
import de.a.remote.RemoteMidlet;
import de.bravemex.platform.DisplayFacade;

public final class InterfacePage
  extends MenuPanel
{
  private static Logger log = LoggerFactory.getLogger(MiscSettingsPage.class);
  RemoteMidlet app;
  SettingsScreen parent;
  InterfaceSettings page;
  FlingContainer scroll;
  
  public InterfacePage(RemoteMidlet app, SettingsScreen parent)
  {
    super(parent);
    setTitle("Interface");
    this.app = app;
    this.parent = parent;
    helpPage = "help_settings_interface";
    // The content panel gets this page as its parent and is then handed to the scroll container
    // that displays it.
    page = new InterfaceSettings(app, this);
    scroll = new FlingContainer(this, page, app);
    scroll.setVisible(true);
    addChild((BaseComponent) scroll);
  }
  
  public final SelectableList getThemeList()
  {
    return page.themeList;
  }
  
  @Override
  public final void layout()
  {
    // The scroll offset is reset on every layout, so any relayout returns to the top.
    scroll.resetOffset();
    // the settings column is centred and at most 80 mm wide
    int maxWidth = DisplayFacade.toPixelsFromMm(80.0F);
    // For example, if 80 mm is 500 px on a 720 px wide page, the column is 500 px wide and starts
    // 110 px in.
    int w = Math.min(width, maxWidth);
    int x = posX + (width - w) / 2;
    scroll.setBounds(x, posY, w, height);
  }
  
  public final LabeledCheckBox getStatusBarBox()
  {
    return page.statusBarCheck;
  }
  
  public final LabeledCheckBox getLandscapeBox()
  {
    return page.landscapeCheck;
  }
  
  public final LabeledCheckBox getVibrationBox()
  {
    return page.vibrationCheck;
  }
  
  public final ValueSlider getVibrationSlider()
  {
    return page.vibrationSlider;
  }
  
  public final LabeledCheckBox getKeepScreenOnBox()
  {
    return page.keepDisplayOnCheck;
  }
  
  public final ValueSlider getBrightnessSlider()
  {
    return page.brightnessBar;
  }
  
  public final ValueSlider getColourSlider()
  {
    return page.colourSlider;
  }
}
