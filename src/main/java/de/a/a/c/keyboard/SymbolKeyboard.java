/*
 * Builds a numeric and symbol pad that keeps its own keys instead of the letter keyboards' rows.
 * It has three rows of seven keys, a one-key fourth row holding 0, and five separate keys:
 * backspace, two toggles, space and return. The constructor creates each key, shows it and
 * attaches it as a child. layout sets fonts and padding, then places four rows of a quarter height
 * each. Keys are one or one and a half widths wide, chosen per column so that each row adds up to
 * ten widths.
 */
package de.a.a.c.keyboard;

import de.a.a.screens.BaseComponent;
import de.bravemex.color.MathUtils;

public final class SymbolKeyboard extends KeyboardBase {
   /**
    * Row lengths are 7, 7, 7 and 1; the last row holds only the 0 key, and the rest of the bottom
    * row comes from the separate fields below.
    */
   Key[][] keyRows = new Key[4][];
   Key backspaceKey;
   Key leftToggleKey;
   Key rightToggleKey;
   Key spaceKey;
   Key returnKey;

   public SymbolKeyboard(KeyboardScreen screen) {
      super(screen);
      this.keyRows[0] = new Key[7];
      this.keyRows[1] = new Key[7];
      this.keyRows[2] = new Key[7];
      this.keyRows[3] = new Key[1];
      // Digit keys get '\0' as third character, as do backspace, space and return.
      this.keyRows[0][0] = new Key('7', '7', '\0', this, screen);
      this.keyRows[0][0].armRelease();
      this.keyRows[0][1] = new Key('8', '8', '\0', this, screen);
      this.keyRows[0][1].armRelease();
      this.keyRows[0][2] = new Key('9', '9', '\0', this, screen);
      this.keyRows[0][2].armRelease();
      this.keyRows[0][3] = new Key('+', '+', '*', this, screen);
      // Keys built from a string get a label instead of three characters. This one and the key at
      // [0][6] are switched to the small font in layout.
      this.keyRows[0][4] = new Key("SMILEYS", this, screen);
      this.keyRows[0][4].setIcon("keyboard/smiley", 0.45F);
      this.keyRows[0][4].disableClick();
      this.keyRows[0][5] = new Key("", this, screen);
      this.keyRows[0][5].armRelease();
      this.keyRows[0][5].setIcon("", 0.4F);
      this.keyRows[0][6] = new Key("", this, screen);
      this.keyRows[0][6].disableClick();
      this.keyRows[1][0] = new Key('4', '4', '\0', this, screen);
      this.keyRows[1][0].armRelease();
      this.keyRows[1][1] = new Key('5', '5', '\0', this, screen);
      this.keyRows[1][1].armRelease();
      this.keyRows[1][2] = new Key('6', '6', '\0', this, screen);
      this.keyRows[1][2].armRelease();
      this.keyRows[1][3] = new Key('-', '-', '/', this, screen);
      this.keyRows[1][4] = new Key("LEFT", this, screen);
      this.keyRows[1][4].armRelease();
      // Each arrow key gets an icon by name; RIGHT uses the icon named "play".
      this.keyRows[1][4].setIcon("left", 0.4F);
      this.keyRows[1][5] = new Key("DOWN", this, screen);
      this.keyRows[1][5].armRelease();
      this.keyRows[1][5].setIcon("down", 0.4F);
      this.keyRows[1][6] = new Key("RIGHT", this, screen);
      this.keyRows[1][6].armRelease();
      this.keyRows[1][6].setIcon("play", 0.4F);
      this.keyRows[2][0] = new Key('1', '1', '\0', this, screen);
      this.keyRows[2][0].armRelease();
      this.keyRows[2][1] = new Key('2', '2', '\0', this, screen);
      this.keyRows[2][1].armRelease();
      this.keyRows[2][2] = new Key('3', '3', '\0', this, screen);
      this.keyRows[2][2].armRelease();
      this.keyRows[2][3] = new Key('.', '.', ':', this, screen);
      this.keyRows[2][4] = new Key(',', ',', ';', this, screen);
      this.keyRows[2][5] = new Key('=', '=', '|', this, screen);
      this.keyRows[2][6] = new Key('<', '<', '>', this, screen);
      this.keyRows[3][0] = new Key('0', '0', '\0', this, screen);

      // This loop attaches only the grid keys; the five separate keys are attached one by one
      // below.
      for(int row = 0; row < this.keyRows.length; ++row) {
         for(int column = 0; column < this.keyRows[row].length; ++column) {
            this.keyRows[row][column].setVisible(true);
            this.addChild((BaseComponent) this.keyRows[row][column]);
         }
      }

      this.backspaceKey = new Key('\u2190', '\u2190', '\0', this, screen);
      this.backspaceKey.setIcon("keyboard/backspace", 0.28F);
      this.backspaceKey.armRelease();
      this.backspaceKey.disableClick();
      this.backspaceKey.setVisible(true);
      this.addChild((BaseComponent) this.backspaceKey);
      this.leftToggleKey = new Key("", this, screen);
      this.leftToggleKey.disableClick();
      this.leftToggleKey.setVisible(true);
      this.addChild((BaseComponent) this.leftToggleKey);
      this.rightToggleKey = new Key("", this, screen);
      this.rightToggleKey.disableClick();
      this.rightToggleKey.setVisible(true);
      this.addChild((BaseComponent) this.rightToggleKey);
      this.spaceKey = new Key(' ', ' ', '\0', this, screen);
      this.spaceKey.armRelease();
      this.spaceKey.disableClick();
      this.spaceKey.setVisible(true);
      this.addChild((BaseComponent) this.spaceKey);
      this.returnKey = new Key('\u21b5', '\u21b5', '\0', this, screen);
      this.returnKey.setIcon("keyboard/return", 0.4F);
      this.returnKey.armRelease();
      this.returnKey.disableClick();
      this.returnKey.setVisible(true);
      this.addChild((BaseComponent) this.returnKey);
   }

   @Override
   public final void layout() {
      if (this.width > 0 && this.height > 0) {
         int rowHeight = this.height / 4;
         int keyWidth = this.width / 10;
         // Padding comes from the full width: width 400 gives keyWidth 40 and padding round(2.0) =
         // 2.
         int padding = MathUtils.round((float)this.width * 0.005F);

         int row;
         int column;
         // The bound 4 equals keyRows.length.
         for(row = 0; row < 4; ++row) {
            for(column = 0; column < this.keyRows[row].length; ++column) {
               this.keyRows[row][column].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
               this.keyRows[row][column].setPadding(padding);
            }
         }

         // These two overrides must come after the loop, which has just given every grid key the
         // medium font.
         this.keyRows[0][4].setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.keyRows[0][6].setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.backspaceKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.backspaceKey.setPadding(padding);
         this.leftToggleKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.leftToggleKey.setPadding(padding);
         this.rightToggleKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.rightToggleKey.setPadding(padding);
         this.spaceKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.spaceKey.setPadding(padding);
         this.returnKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.returnKey.setPadding(padding);
         int y = this.posY;
         int x = this.posX;

         // Column 3 is the only narrow key: six keys at 1.5 plus one at 1 make ten widths, so
         // width 400 gives 6 × 60 + 40 = 400. An odd keyWidth truncates: 41 gives 61, and the row
         // ends 3 pixels short of 410.
         for(column = 0; column < this.keyRows[0].length; ++column) {
            if (column == 3) {
               this.keyRows[0][column].setBounds(x, y, keyWidth, rowHeight);
            } else {
               this.keyRows[0][column].setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            }

            x += this.keyRows[0][column].getWidth();
         }

         x = this.posX;
         y += rowHeight;

         // Same shape as the top row, with the '-' key in column 3 as the narrow one.
         for(column = 0; column < this.keyRows[1].length; ++column) {
            if (column == 3) {
               this.keyRows[1][column].setBounds(x, y, keyWidth, rowHeight);
            } else {
               this.keyRows[1][column].setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            }

            x += this.keyRows[1][column].getWidth();
         }

         x = this.posX;
         y += rowHeight;

         // Digits 1 to 3 are wide and the four symbol keys narrow, 4.5 + 4 = 8.5 widths; backspace
         // adds the last 1.5.
         for(column = 0; column < this.keyRows[2].length; ++column) {
            if (column >= 3) {
               this.keyRows[2][column].setBounds(x, y, keyWidth, rowHeight);
            } else {
               this.keyRows[2][column].setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            }

            x += this.keyRows[2][column].getWidth();
         }

         this.backspaceKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x = this.posX;
         y += rowHeight;
         // Bottom row: two toggles and 0 at 1.5 each, space 4, return 1.5, ten widths in all.
         // keyRows[3] is placed here by index, not by a loop.
         this.leftToggleKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.leftToggleKey.getWidth();
         this.rightToggleKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.rightToggleKey.getWidth();
         this.keyRows[3][0].setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.keyRows[3][0].getWidth();
         this.spaceKey.setBounds(x, y, keyWidth * 4, rowHeight);
         x += this.spaceKey.getWidth();
         this.returnKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.returnKey.getWidth();
      }

   }
}
