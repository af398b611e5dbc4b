/*
 * Lays out six power-action buttons in one centred vertical column for a scrollable panel. Button
 * width is the smaller of the panel width and the screen's short side, minus padding on both
 * sides. Height is two ninths of that width, and the font size follows from the height. getOffset
 * reports the column's total height with the same formula, so the scroll range matches the layout.
 */
package de.a.a.c.desktop;

import app.dialog.Font;
import de.a.a.screens.AutoFitTextButton;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.MainScreen;
import de.a.a.screens.MenuPanel;
import de.a.a.screens.ScrollSource;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.color.MathUtils;
import de.bravemex.platform.TextRenderer;

final class PowerPanel
  extends ScrollSource
{
  AutoFitTextButton[] buttons = new AutoFitTextButton[6];
  static float buttonScale = 0.4F;
  static float fontRatio = 0.33F;
  static float textScale = 1.5F;
  
  public PowerPanel(RemoteMidlet app, ContainerPanel parent)
  {
    super(parent);
    // The array slots fix the column order, so the full-shutdown button at index 5 comes last even
    // though it is created second.
    buttons[0] = new AutoFitTextButton("SY.Shutdown", new LocalizedText("Shutdown"), "shutdown", app, this, (byte)0);
    buttons[5] = new AutoFitTextButton("SY.FullShutdown", new LocalizedText("Shutdown *"), "shutdown", app, this, (byte)0);
    buttons[1] = new AutoFitTextButton("SY.Restart", new LocalizedText("Restart"), "restart", app, this, (byte)0);
    buttons[2] = new AutoFitTextButton("SY.Hibernate", new LocalizedText("Hibernate"), "hibernate", app, this, (byte)0);
    buttons[3] = new AutoFitTextButton("SY.Sleep", new LocalizedText("Sleep"), "sleep", app, this, (byte)0);
    buttons[4] = new AutoFitTextButton("SY.Lock", new LocalizedText("Lock"), "lock", app, this, (byte)0);
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setIconScale(buttonScale);
      buttons[i].setVisible(true);
      addChild(buttons[i]);
    }
  }
  
  @Override
  public final int getOffset(int width, int height)
  {
    int hpad = MenuPanel.scaleValue(Math.min(width, MainScreen.shortSide));
    // Integer division runs left to right: if the side is 360 and scaleValue gives 20, then (320 /
    // 3) * 2 / 3 = 106 * 2 / 3 = 70 px per button, or 420 for all six. Hidden buttons are counted
    // too.
    return (Math.min(width, MainScreen.shortSide) - hpad * 2) / 3 * 2 / 3 * buttons.length;
  }
  
  @Override
  public final void layout()
  {
    int hpad = MenuPanel.scaleValue(Math.min(width, MainScreen.shortSide));
    int w = Math.min(width, MainScreen.shortSide) - hpad * 2;
    int h = w / 3 * 2 / 3;
    float scale = textScale;
    // Font size is height * 1.5 * 0.33, about half the button height; 70 px gives round(34.65) =
    // 35.
    Font font = TextRenderer.getFont(MathUtils.round(h * scale * fontRatio), 0);
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setInset(hpad);
      buttons[i].setFontFit(font, true);
      buttons[i].setTextScale(scale);
      buttons[i].setSize(w, h);
    }
    // buttons are stacked in one centred column, vertically centred when there is room
    int x = posY;
    // Here x carries the vertical coordinate and y the horizontal one, which is why setPosition
    // receives them as (y, x).
    int y = posX + (width - w) / 2;
    int th = buttons.length * h;
    if (height > th) {
      x += (height - th) / 2;
    }
    for (int i = 0; i < buttons.length; i++) {
      // Hidden buttons take no slot, but the centring above still counts all six.
      if (buttons[i].isVisible())
      {
        buttons[i].setPosition(y, x);
        x += h;
      }
    }
  }
}
