/*
 * Lays out KeyButton cells as a grid of square cells, columns to a row, inside a scrollable
 * source. layout places each key left to right and wraps after every columns-th key, while
 * getOffset reports the total height the grid needs for a given view width. Subclasses must fill
 * keys before either method runs.
 */
package de.a.a.c.keyboard;

import app.dialog.Font;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.a.screens.MainScreen;
import de.a.a.screens.ScrollSource;

public abstract class AbstractKeyLayout extends ScrollSource {
  static Logger LOG = LoggerFactory.getLogger(AbstractKeyLayout.class);

  protected int cellWidth, cellHeight;

  protected KeyButton[] keys;

  protected Font font =  MainScreen.fontNormal;

  protected int padding = 1;

  protected int columns = 5;

  protected KeyboardScreen keyboardScreen;

  public AbstractKeyLayout(KeyboardScreen owner) {
    super(owner);
    keyboardScreen = owner;
  }

  @Override
  public final int getOffset(int viewWidth, int viewHeight) {
    int height = viewWidth - 2 * padding;

    int cellHeight = height / columns;
    // This is the full rows times the cell height plus both paddings, with one more row for a
    // partial last row. A view width of 102 with padding 1 and 7 keys gives cells of 20, then
    // 1*20+2, plus 20, for a total of 42.
    int totalHeight = keys.length / columns * cellHeight + 2 * padding;

    if (keys.length % columns > 0) {
      totalHeight += cellHeight;
    }

    return totalHeight;
  };

  @Override
  public final void layout() {
    int avWidth = width - 2 * padding;

    cellWidth = avWidth / columns;

    cellHeight = cellWidth;

    int x = posX + padding;
    int y = posY + padding;

    for (int i = 0; i < keys.length; i++) {
      keys[i].setBounds(x, y, cellWidth, cellHeight);

      x += cellWidth;

      if ((i + 1) % columns == 0) {
        x = posX + padding;
        y += cellHeight;
      }
    }

  }

}
