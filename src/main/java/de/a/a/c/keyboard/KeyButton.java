/*
 * A plain labelled cell of an AbstractKeyLayout grid. It draws a rectangular outline and its
 * centred label in the layout's font. On event type 1 it sends the label to the layout's keyboard
 * screen and then closes the open panel.
 */
package de.a.a.c.keyboard;

import app.dialog.Graphics;
import de.a.remote.RemoteMidlet;
import de.talrolor.ui.events.GestureEvent;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.a.a.screens.Theme;

public final class KeyButton extends BaseComponent {
  String label;

  final AbstractKeyLayout keyLayout;

  public KeyButton(AbstractKeyLayout owner, char keyCode) {
    keyLayout = owner;

    setLabel(String.valueOf(keyCode));
  }

  public KeyButton(AbstractKeyLayout owner, String text) {
    keyLayout = owner;

    setLabel(text);
  }

  private void setLabel(String text) {
    label = text;

    // Assigning state replaces all flags with this single one.
    state = FLAG_BIT_2;
  }

  @Override
  public final void paint(Graphics g) {
    if (isVisible()) {
      try {
        Graphics g2 = g;

        g2.setFont(keyLayout.font);

        int endX = posX + width;

        int endY = posY + height;

        g2.setColor(Theme.pressed.getRgb());

        g2.drawLine(posX, posY, endX, posY);

        g2.drawLine(posX, posY, posX, endY);

        g2.drawLine(endX, posY, endX, endY);

        g2.drawLine(posX, endY, endX, endY);

        g2.setColor(Theme.iconAccent.getRgb());

        int centerX = posX + width / 2;

        // The baseline sits half the font height below the vertical middle, which centres the text
        // in the cell.
        int centerY = posY + (height + keyLayout.font.getHeight()) / 2;

        g2.drawString(label, centerX, centerY, 33);

      } // try
      catch (Exception e) {
        e.printStackTrace();
        AbstractKeyLayout.LOG.error("paint(): exception: ", e);
        g.setColor(0xff0000);
        g.setFont(MainScreen.fontSmall);
        g.drawString("ERROR", 0, 0, 0);
      }
    } // if
  } // paint()

  @Override
  public final void handleEvent(GestureEvent event) {
    // Other event types are ignored, and the text is sent before the panel closes.
    if (event.type == 1) {
      RemoteMidlet.sleepFor(1);
      keyLayout.keyboardScreen.onRepeat(String.valueOf(label));
      keyLayout.keyboardScreen.closeOpenPanel();
    }
  }
}
