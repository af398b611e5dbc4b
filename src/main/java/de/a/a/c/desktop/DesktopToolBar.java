/*
 * Draws a toolbar over the desktop image page. The top row holds four square buttons (full screen
 * or its back variant, zoom in, zoom out, quality), then two scroll labels filling the rest of the
 * row; a minimise button sits below at the right. Every button sends its clicks to the parent
 * page, which must also be a CommandReceiver. When minimised, only the maximise button shows and
 * the bar shrinks to one strip, and the minimised and backActive flags together decide which
 * full-screen button is visible. A translucent tint background is cached as a pixel array, rebuilt
 * on layout or when the theme tint changes.
 */
package de.a.a.c.desktop;

import app.dialog.Graphics;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.CommandReceiver;
import de.a.a.screens.BackgroundCache;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MessageLabel;
import de.a.a.screens.TextButton;
import de.a.a.screens.Theme;
import de.a.remote.RemoteMidlet;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.Colour;

public class DesktopToolBar
  extends ContainerPanel
{
  private static Logger log = LoggerFactory.getLogger(DesktopToolBar.class);
  /**
   * Opacity applied to the tint, both for the buttons' fade colours and for the background strip.
   */
  private float scale = 0.35F;
  private int[] shadowPixels;
  /**
   * Holds the tint RGB that shadowPixels was last built from; -1 means nothing has been built yet.
   */
  private int cachedSize = -1;
  Colour font = Theme.iconShade;
  private boolean minimised = false;
  private boolean backActive = false;
  TextButton entireScreen;
  TextButton entireScreenBack;
  TextButton zoomIn;
  TextButton zoomOut;
  TextButton quality;
  TextButton minimise;
  TextButton maximise;
  private int buttonSize;
  private int barHeight;
  MessageLabel rightScroll;
  MessageLabel leftScroll;
  
  public DesktopToolBar(RemoteMidlet app, DesktopTab parent)
  {
    super(parent);
    entireScreen = new TextButton("SY.EntireScreen", null, "fullscreen", app, this, false, font);
    // The cast throws ClassCastException unless the parent page implements CommandReceiver.
    entireScreen.setClickListener((CommandReceiver) parent);
    entireScreen.setIconScale(entireScreen.getIconScale() * 0.9F);
    entireScreen.setColorsWithFade(Theme.tint, scale);
    entireScreen.setVisible(true);
    addChild(entireScreen);
    entireScreenBack = new TextButton("SY.EntireScreenBack", null, "fullscreen_back", app, this, false, font);
    entireScreenBack.setClickListener((CommandReceiver) parent);
    entireScreenBack.setColorsWithFade(Theme.tint, scale);
    addChild(entireScreenBack);
    zoomIn = new TextButton("SY.zoomin", null, "zoom_in", app, this, false, font);
    zoomIn.setClickListener((CommandReceiver) parent);
    zoomIn.setColorsWithFade(Theme.tint, scale);
    zoomIn.setVisible(true);
    addChild(zoomIn);
    zoomOut = new TextButton("SY.zoomout", null, "zoom_out", app, this, false, font);
    zoomOut.setClickListener((CommandReceiver) parent);
    zoomOut.setColorsWithFade(Theme.tint, scale);
    zoomOut.setVisible(true);
    addChild(zoomOut);
    quality = new TextButton("SY.Quality", null, "quality", app, this, false, font);
    quality.setClickListener((CommandReceiver) parent);
    quality.setColorsWithFade(Theme.tint, scale);
    quality.setVisible(true);
    addChild(quality);
    minimise = new TextButton("ToolBar.Minimise", null, "up2", app, this, false, font);
    minimise.setClickListener((CommandReceiver) parent);
    minimise.setColorsWithFade(Theme.tint, scale);
    minimise.setIconScale(0.4F);
    minimise.setVisible(true);
    addChild(minimise);
    maximise = new TextButton("ToolBar.Maximise", null, "down2", app, this, false, font);
    maximise.setClickListener((CommandReceiver) parent);
    maximise.setColorsWithFade(Theme.tint, scale);
    maximise.setIconScale(0.4F);
    // Starts hidden because the bar starts expanded; setMinimised swaps it with the minimise
    // button.
    maximise.setVisible(false);
    addChild(maximise);
    buttonSize = MainScreen.scale(55);
    // golden-ratio height for the bar strips
    barHeight = (buttonSize * 618 / 1000);
    // The four action buttons are square, while minimise and maximise are only one strip high so
    // they fit the lower row.
    entireScreen.setSize(buttonSize, buttonSize);
    entireScreenBack.setSize(buttonSize, buttonSize);
    zoomIn.setSize(buttonSize, buttonSize);
    zoomOut.setSize(buttonSize, buttonSize);
    quality.setSize(buttonSize, buttonSize);
    minimise.setSize(buttonSize, barHeight);
    maximise.setSize(buttonSize, barHeight);
    // Label padding is 5% of a button, e.g. round(55 * 0.05) = 3 px.
    int padding = MathUtils.round(buttonSize * 0.05F);
    rightScroll = new MessageLabel(this, 1);
    rightScroll.setEndColor(font);
    rightScroll.setHorizontalAlign(2);
    rightScroll.setVerticalAlign(0);
    rightScroll.setPadding(padding);
    rightScroll.setVisible(true);
    addChild(rightScroll);
    leftScroll = new MessageLabel(this, 1);
    leftScroll.setEndColor(font);
    leftScroll.setHorizontalAlign(2);
    leftScroll.setVerticalAlign(0);
    leftScroll.setPadding(padding);
    leftScroll.setVisible(true);
    addChild(leftScroll);
  }
  
  // rebuilds the translucent background strip when forced or when the tint changed
  private void updateShadow(boolean force)
  {
    // cachedSize takes the RGB before the opacity is applied, so the next paint can compare it
    // directly with Theme.tint.getRgb(). The array holds (width - 4 * buttonSize) * barHeight
    // pixels, the size of the top strip.
    if ((force) || (shadowPixels == null) || (cachedSize != Theme.tint.getRgb()))
    {
      Colour tc = Theme.tint.copy();
      cachedSize = tc.getRgb();
      tc.setOpacity(scale);
      shadowPixels = BackgroundCache.getBackground(tc, (width - buttonSize * 4) * barHeight);
    }
  }
  
  @Override
  public final void layout()
  {
    if (!minimised)
    {
      // Buttons run left to right from posX. Both full-screen buttons share the first slot because
      // only one of them is visible at a time.
      int x = posX;
      entireScreen.setPosition(x, posY);
      entireScreenBack.setPosition(x, posY);
      x += entireScreen.getWidth();
      zoomIn.setPosition(x, posY);
      x += zoomIn.getWidth();
      zoomOut.setPosition(x, posY);
      x += zoomOut.getWidth();
      quality.setPosition(x, posY);
      x += quality.getWidth();
      // rightScroll is a third wider than a button and sits at the right edge; leftScroll fills
      // the space between the buttons and it. With width 400 and buttonSize 55, rightScroll is 73
      // wide at x + 327, and leftScroll is at x + 220 and 107 wide.
      int scrollWidth = buttonSize * 4 / 3;
      rightScroll.setBounds(posX + width - scrollWidth, posY, scrollWidth, barHeight);
      leftScroll.setBounds(posX + buttonSize * 4, posY, width - buttonSize * 4 - rightScroll.getWidth(), rightScroll.getHeight());
      // Minimise sits in the lower strip under the right end of the labels.
      minimise.setPosition(posX + width - buttonSize, posY + barHeight);
      // The background is always rebuilt here, since the width may have changed.
      updateShadow(true);
    }
    else
    {
      // When minimised, only maximise is placed, at the bar's top-left corner.
      maximise.setPosition(posX, posY);
    }
  }
  
  @Override
  public final void paint(Graphics g)
  {
    if (isVisible()) {
      try
      {
        // Without the force flag, the background is rebuilt only if the tint changed since the
        // last build.
        updateShadow(false);
        if ((!minimised) && (shadowPixels != null))
        {
          // The top strip runs from after the fourth button to the right edge. The lower strip
          // starts at the same x but is one button narrower, leaving room for minimise, and covers
          // the remaining buttonSize - barHeight rows.
          g.drawRGB(shadowPixels, width - buttonSize * 4, posX + buttonSize * 4, posY, width - buttonSize * 4, barHeight);
          g.drawRGB(shadowPixels, width - buttonSize * 5, posX + buttonSize * 4, posY + barHeight, width - buttonSize * 5, buttonSize - barHeight);
        }
        super.paint(g);
      }
      catch (Exception e)
      {
        // Any painting failure is logged, and a red ERROR string is drawn at the origin instead of
        // the exception propagating.
        e.printStackTrace();
        log.warn("paint(): exception: ", e);
        g.setColor(16711680);
        g.setFont(MainScreen.fontSmall);
        g.drawString("ERROR", 0, 0, 0);
      }
    }
  }
  
  @Override
  public final int getPreferredSize(int availableWidth)
  {
    // The expanded bar is two strips tall, enough for minimise, which starts at barHeight; for 55
    // px buttons that is 2 * 33 = 66 px.
    return minimised ? barHeight : barHeight * 2;
  }
  
  public final int widthFor(int width)
  {
    // When minimised, the bar needs only one button's width, for maximise.
    return minimised ? buttonSize : width;
  }
  
  public final void setMinimised(boolean minimised)
  {
    this.minimised = minimised;
    // At most one full-screen button shows: backActive picks which one, and neither shows while
    // minimised.
    entireScreen.setVisible((!minimised) && (!backActive));
    entireScreenBack.setVisible((!minimised) && (backActive));
    zoomIn.setVisible(!minimised);
    zoomOut.setVisible(!minimised);
    quality.setVisible(!minimised);
    rightScroll.setVisible(!minimised);
    leftScroll.setVisible(!minimised);
    minimise.setVisible(!minimised);
    maximise.setVisible(minimised);
  }
  
  public final MessageLabel getRightScroll()
  {
    return rightScroll;
  }
  
  public final MessageLabel getLeftScroll()
  {
    return leftScroll;
  }
  
  public final void setBackActive(boolean backActive)
  {
    this.backActive = backActive;
    // Follows the same rule as setMinimised, so setting the two flags in either order leaves the
    // pair consistent.
    if (backActive)
    {
      entireScreen.setVisible(false);
      entireScreenBack.setVisible(!minimised);
    }
    else
    {
      entireScreenBack.setVisible(false);
      entireScreen.setVisible(!minimised);
    }
  }
}
