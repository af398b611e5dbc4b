/*
 * Overlay that shows up to maxItems playlist entries as AutoFitTextButtons stacked in one corner
 * over a translucent backdrop. setItems rebuilds the buttons from PlaylistItem values. layout
 * sizes them to the widest label within limits and places them by alignment. paint fills the rest
 * of the panel with the backdrop row by row and then draws the children. Item height starts from
 * an 8 mm target and shrinks to fit the screen's short side.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import app.dialog.Graphics;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.bravemex.platform.DisplayFacade;
import de.bravemex.platform.TextRenderer;
import java.util.Vector;

public class PlaylistPanel extends ContainerPanel {

  private static Logger LOG = LoggerFactory
      .getLogger(PlaylistPanel.class);

  private static int itemPadding;
  private static int itemMargin = 0;
  public static int maxItems = 5;
  /**
   * Fraction of an item height, one third, used both as the inset gap at the anchored edge and as
   * the extra allowance when fitting the height.
   */
  private static float ratio = 4 / 12f;
  /**
   * One row of backdrop pixels, at least width long, passed to drawRGB for every painted row.
   */
  private int[] background3;
  // 0: bottom left, 1: top right, 2: bottom right
  private int alignment = 0;
  private int usedWidth = 0;
  private int alpha = 0xc8;
  /**
   * An ARGB value with 0xc8 in the alpha byte and zero RGB, i.e. a translucent black.
   */
  private int backgroundColor = (alpha << 24);

  private int inset;

  static {
    itemPadding = MainScreen.scale(15);
  }
  
  private RemoteMidlet frame;
  private Vector items;
  private int itemHeight;
  private int iconWidth;

  public PlaylistPanel(RemoteMidlet frame) {
    this.frame = frame;
    items = new Vector(maxItems);
    itemHeight = DisplayFacade.toPixelsFromMm(8.0f);
    // e.g. shortSide 480 and an 8 mm height of 100 px give 5 * 100 + 33 > 480, so itemHeight =
    // (int) (480 / 5.333) = 90.
    if (itemHeight * maxItems + itemHeight * ratio > MainScreen.shortSide)
      itemHeight = (int) (MainScreen.shortSide / (maxItems + ratio));
    // The icon width, 55 percent of the item height, is also the font size requested in layout.
    iconWidth = itemHeight * 55 / 100;
    inset = (int) (itemHeight * ratio);
  }

  @Override
  public final void layout() {
    if (posX >= 0 && posY >= 0 && width > 0 && height > 0) {
      // The row buffer is rebuilt only when it is missing or the panel has grown wider.
      if (background3 == null || background3.length < width) {
        background3 = new int[width];
        for (int i = 0; i < background3.length; i++) {
          background3[i] = backgroundColor;
        }
      }

      // Panel width is the widest preferred width plus padding, raised to at least 35 mm; anything
      // above the width, or above 90 percent of it, snaps to the full width.
      int maxWidth = 0;
      for (int i = 0; i < items.size(); i++) {
        AutoFitTextButton pi = (AutoFitTextButton) items.elementAt(i);
        pi.setFontFit(TextRenderer.getFont(iconWidth, 0), true);
        pi.setPadding(itemPadding);
        int w = pi.getPreferredWidth() + itemPadding;
        if (maxWidth < w)
          maxWidth = w;
      }
      int defaultPanelWidth = DisplayFacade.toPixelsFromMm(35.0f);
      if (maxWidth < defaultPanelWidth) {
        maxWidth = defaultPanelWidth;
      }

      if (maxWidth > width)
        maxWidth = width;
      else if (maxWidth > width * 9 / 10)
        maxWidth = width;

      for (int i = 0; i < items.size(); i++) {
        AutoFitTextButton pi = (AutoFitTextButton) items.elementAt(i);
        // Alignment 1 stacks items downward from the top right, 2 upward from the bottom right,
        // and any other value upward from the bottom left; index 0 is always nearest the anchored
        // edge, past the inset.
        if (alignment == 1) {
          pi.setPosition(posX + width - maxWidth, posY + itemHeight * i + inset);
        } else if (alignment == 2) {
          pi.setPosition(posX + width - maxWidth, posY + height - itemHeight
              * (i + 1) - inset);
        } else
          pi.setPosition(posX, posY + height - itemHeight * (i + 1) - inset);
        pi.setSize(maxWidth, itemHeight);
      }
      usedWidth = maxWidth;
    }
  }

  @Override
  public final void paint(Graphics g) {
    boolean visible2 = isVisible();
    try {
      if (visible2) {
        // usedHeight is the item stack plus a third of an item; in those rows the backdrop leaves
        // out the item column.
        int usedHeight = itemHeight * items.size() + itemHeight / 3;
        if (this.alignment == 1) {
          if(background3 != null){
            for (int y = 0; y < usedHeight; y++) {
              g.drawRGB(background3, background3.length, posX, posY + y, width
                  - usedWidth, 1);
            }
            for (int y = usedHeight; y < height; y++) {
              g.drawRGB(background3, background3.length, posX, posY + y, width,
                  1);
            }
          }

          // A shadow-coloured band of inset height fills the gap between the panel edge and the
          // first item.
          g.setColor(Theme.shadow.getRgb());
          g.fillRect(posX + width - usedWidth, posY, usedWidth, inset);
        } else if (this.alignment == 2) {
          if(background3 != null){
            for (int y = 0; y < height - usedHeight; y++) {
              g.drawRGB(background3, background3.length, posX, posY + y, width,
                  1);
            }
            for (int y = height - usedHeight; y < height; y++) {
              g.drawRGB(background3, background3.length, posX, posY + y, width
                  - usedWidth, 1);
            }
          }

          g.setColor(Theme.shadow.getRgb());
          g.fillRect(posX + width - usedWidth, posY + height - inset, usedWidth,
              inset);
        } else {
          if (background3 != null) {
            for (int y = 0; y < height - usedHeight; y++) {
              g.drawRGB(background3, background3.length, posX, posY + y, width,
                  1);
            }
            for (int y = height - usedHeight; y < height; y++) {
              g.drawRGB(background3, background3.length, posX + usedWidth, posY
                  + y, width - usedWidth, 1);
            }
          }

          g.setColor(Theme.shadow.getRgb());
          g.fillRect(posX, posY + height - inset, usedWidth, inset);
        }
        // Children are painted last, so the buttons sit on top of the backdrop.
        super.paint(g);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      LOG.error("paint(): exception: ", ex);
      g.setColor(0xff0000);
      g.setFont(MainScreen.fontSmall);
      g.drawString("ERROR", 0, 0, 0);
    }

  }

  public final void setItems(Vector items2) {
    // Old buttons are removed from the component tree before the list is cleared, so repeated
    // calls do not pile up children.
    for (int i = 0; i < items.size(); i++) {
      removeChild((AutoFitTextButton) items.elementAt(i));
    }
    items.removeAllElements();

    for (int i = 0; i < items2.size(); i++) {
      PlaylistItem pi = (PlaylistItem) items2.elementAt(i);
      String title2 = pi.title;
      LocalizedText caption = pi.caption;
      CommandReceiver callback = pi.action;

      // Entries beyond maxItems are dropped; each accepted one is inserted at the front, so the
      // last accepted entry ends up at index 0, next to the anchored edge.
      if (items.size() < maxItems) {
        AutoFitTextButton item = new AutoFitTextButton(title2, caption, null,
            RemoteMidlet.instance, null, (byte) 0);
        // The main screen is the default click listener, and a non-null callback is set after it.
        item.setClickListener(RemoteMidlet.mainScreen);
        if (callback != null)
          item.setClickListener(callback);
        item.setAlignment(AutoFitTextButton.ALIGN_LEFT,
            AutoFitTextButton.VALIGN_CENTER);
        item.setColors(Theme.highlight);
        item.setBackground(Theme.shadow);
        item.setInset(itemMargin);
        item.setVisible(true);
        addChild(item);
        items.insertElementAt(item, 0);
        layout();
      }
    }
  }

  /**
   * The new value takes effect on the next layout and paint; this method does not relayout.
   */
  public final void setAlignment(int alignment2) {
    this.alignment = alignment2;
  }

}
