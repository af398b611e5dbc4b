/*
 * Holds three rows of function keys that share one screen area. layout gives every row the same
 * top edge and the panel's full height, so only visibility decides which row shows. showNextRow
 * cycles through the rows, and the getters hand the row-0 modifier keys to callers.
 */
package de.a.a.c.keyboard;

import de.bravemex.color.MathUtils;

public final class FunctionKeyPanel extends KeyboardBase {

  private int rowIndex = 0;

  /**
   * Three rows: ESC, modifiers and DEL first, then F1 to F6 and F7 to F12. showNextRow shows one
   * row at a time.
   */
  private Key[][] rows = new Key[3][];

  public FunctionKeyPanel(KeyboardScreen owner) {
    super(owner);
    rows[0] = new Key[5];

    rows[0][0] = new Key("ESC", this, owner);

    rows[0][1] = new Key("CTRL", this, owner);
    rows[0][1].markAsModifier();

    rows[0][2] = new Key("WIN", this, owner);
    rows[0][2].markAsModifier();

    rows[0][3] = new Key("ALT", this, owner);
    rows[0][3].markAsModifier();

    rows[0][4] = new Key("DEL", this, owner);

    rows[1] = new Key[6];

    rows[1][0] = new Key("F1", this, owner);
    rows[1][1] = new Key("F2", this, owner);
    rows[1][2] = new Key("F3", this, owner);
    rows[1][3] = new Key("F4", this, owner);
    rows[1][4] = new Key("F5", this, owner);
    rows[1][5] = new Key("F6", this, owner);

    rows[2] = new Key[6];

    rows[2][0] = new Key("F7", this, owner);
    rows[2][1] = new Key("F8", this, owner);
    rows[2][2] = new Key("F9", this, owner);
    rows[2][3] = new Key("F10", this, owner);
    rows[2][4] = new Key("F11", this, owner);
    rows[2][5] = new Key("F12", this, owner);

    // Only row 0 is made visible here, and its keys show no popup bubble on touch.
    for (int i = 0; i < rows[0].length; i++) {
      rows[0][i].disableClick();
      rows[0][i].setVisible(true);
    }

    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length; j++) {
        addChild(rows[i][j]);
      }
    }
  }

  @Override
  public final void layout() {
    if (width > 0 && height > 0) {
      int weight = height;

      // Padding is half a percent of the width, rounded, so 600 px gives 3.
      int padding = MathUtils.round(width * 0.005f);

      int x = posX, y = posY;

      for (int i = 0; i < rows.length; i++) {

        // Each row splits the full width evenly: a 600 px panel gives 120 px for each of the five
        // keys in row 0 and 100 px for the six-key rows. Integer division can leave a few pixels
        // unused at the right end.
        int keyWidth = width / rows[i].length;

        x = posX;

        for (int j = 0; j < rows[i].length; j++) {

          rows[i][j].setFonts(keyboardScreen.tinyFont, keyboardScreen.tinyFont, keyboardScreen.largeFont);

          rows[i][j].setPadding(padding);

          rows[i][j].setBounds(x, y, keyWidth, weight);

          x += rows[i][j].getWidth();
        }

      }

    }
  }

  /**
   * Hides the current row and shows the next one. It returns true while moving forward and false
   * when it wraps from row 2 back to row 0, so a caller can tell that a full cycle ended.
   */
  public final boolean showNextRow() {
    for (int i = 0; i < rows[rowIndex].length; i++) {
      rows[rowIndex][i].setVisible(false);
    }

    boolean value = true;

    rowIndex++;

    if (rowIndex >= rows.length) {
      rowIndex = 0;

      value = false;
    }

    for (int i = 0; i < rows[rowIndex].length; i++) {
      rows[rowIndex][i].setVisible(true);
    }

    requestRepaint();

    return value;
  }

  public final Key getAltKey() {
    return rows[0][3];
  }

  public final Key getWinKey() {
    return rows[0][2];
  }

  public final Key getCtrlKey() {
    return rows[0][1];
  }
}
