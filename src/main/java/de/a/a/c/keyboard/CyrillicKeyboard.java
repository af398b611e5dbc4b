/*
 * Builds a Cyrillic letter keyboard. The constructor creates one key per letter, each with a
 * capital form, a small form and a third character, and allocates three rows of eleven slots for
 * subclasses to fill. layout gives every key in those rows fonts and padding and decides whether
 * the hide key shows. It then places the three letter rows centred across the width, followed by a
 * bottom row of modifier keys, each row a quarter of the height. layout reads width, height, posX
 * and posY, and it dereferences every row slot, so all 33 slots must hold a key before it runs.
 */
package de.a.a.c.keyboard;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.MainScreen;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.color.MathUtils;

public class CyrillicKeyboard extends ModifierKeyboard {
   /**
    * One field per letter, so a subclass can pick keys by name when it fills the rows; this class
    * never places them itself.
    */
   Key cyrA;
   Key cyrBe;
   Key cyrVe;
   Key cyrGhe;
   Key cyrDe;
   Key cyrIe;
   Key cyrUkrainianYe;
   Key cyrZhe;
   Key cyrZe;
   Key cyrI;
   Key cyrByelorussianI;
   Key cyrUkrainianYi;
   Key cyrShortI;
   Key cyrKa;
   Key cyrEl;
   Key cyrEm;
   Key cyrEn;
   Key cyrO;
   Key cyrPe;
   Key cyrEr;
   Key cyrEs;
   Key cyrTe;
   Key cyrU;
   Key cyrEf;
   Key cyrHa;
   Key cyrTse;
   Key cyrChe;
   Key cyrSha;
   Key cyrShcha;
   Key cyrHardSign;
   Key cyrYery;
   Key cyrSoftSign;
   Key cyrEe;
   Key cyrYu;
   Key cyrYa;

   public CyrillicKeyboard(KeyboardScreen screen) {
      super(screen);
      this.cyrA = new Key('\u0410', '\u0430', '&', this, screen);
      this.cyrBe = new Key('\u0411', '\u0431', ';', this, screen);
      this.cyrVe = new Key('\u0412', '\u0432', '%', this, screen);
      this.cyrGhe = new Key('\u0413', '\u0433', '7', this, screen);
      this.cyrGhe.setCharSets(new char[0], new char[0]);
      this.cyrDe = new Key('\u0414', '\u0434', '/', this, screen);
      this.cyrDe.setCharSets(new char[0], new char[0]);
      this.cyrIe = new Key('\u0415', '\u0435', '5', this, screen);
      this.cyrIe.setCharSets(new char[0], new char[0]);
      this.cyrUkrainianYe = new Key('\u0404', '\u0454', ')', this, screen);
      this.cyrZhe = new Key('\u0416', '\u0436', '(', this, screen);
      this.cyrZe = new Key('\u0417', '\u0437', '0', this, screen);
      this.cyrI = new Key('\u0418', '\u0438', '"', this, screen);
      this.cyrI.setCharSets(new char[]{'\u0406', '\u0407', '\u0408'}, new char[]{'\u0456', '\u0457', '\u0458'});
      this.cyrByelorussianI = new Key('\u0406', '\u0456', '#', this, screen);
      this.cyrUkrainianYi = new Key('\u0407', '\u0457', '_', this, screen);
      this.cyrShortI = new Key('\u0419', '\u0439', '1', this, screen);
      this.cyrKa = new Key('\u041a', '\u043a', '4', this, screen);
      this.cyrEl = new Key('\u041b', '\u043b', '=', this, screen);
      this.cyrEl.setCharSets(new char[0], new char[0]);
      this.cyrEm = new Key('\u041c', '\u043c', '^', this, screen);
      this.cyrEn = new Key('\u041d', '\u043d', '6', this, screen);
      this.cyrEn.setCharSets(new char[0], new char[0]);
      this.cyrO = new Key('\u041e', '\u043e', '+', this, screen);
      this.cyrPe = new Key('\u041f', '\u043f', '*', this, screen);
      this.cyrEr = new Key('\u0420', '\u0440', '-', this, screen);
      this.cyrEs = new Key('\u0421', '\u0441', '\u20ac', this, screen);
      this.cyrTe = new Key('\u0422', '\u0442', '\'', this, screen);
      this.cyrTe.setCharSets(new char[0], new char[0]);
      this.cyrU = new Key('\u0423', '\u0443', '3', this, screen);
      this.cyrU.setCharSets(new char[0], new char[0]);
      this.cyrEf = new Key('\u0424', '\u0444', '@', this, screen);
      this.cyrHa = new Key('\u0425', '\u0445', '\u2116', this, screen);
      this.cyrTse = new Key('\u0426', '\u0446', '2', this, screen);
      this.cyrChe = new Key('\u0427', '\u0447', '$', this, screen);
      this.cyrSha = new Key('\u0428', '\u0448', '8', this, screen);
      this.cyrShcha = new Key('\u0429', '\u0449', '9', this, screen);
      this.cyrHardSign = new Key('\u042a', '\u044a', '!', this, screen);
      this.cyrYery = new Key('\u042b', '\u044b', '#', this, screen);
      this.cyrSoftSign = new Key('\u042c', '\u044c', ':', this, screen);
      this.cyrEe = new Key('\u042d', '\u044d', ')', this, screen);
      this.cyrYu = new Key('\u042e', '\u044e', '?', this, screen);
      this.cyrYa = new Key('\u042f', '\u044f', '_', this, screen);
      // periodKey is a superclass field; here its first and third characters are a comma and its
      // second a period.
      this.periodKey = new Key(',', '.', ',', this, screen);
      // the rows are filled with the keys by subclasses
      this.keys = new Key[3][];
      // Eleven slots per row match keyWidth = width / 11 in layout, so a full row spans eleven key
      // widths.
      this.keys[0] = new Key[11];
      this.keys[1] = new Key[11];
      this.keys[2] = new Key[11];
   }

   @Override
   public final void layout() {
      if (this.width > 0 && this.height > 0) {
         // A quarter of the height, for three letter rows plus the bottom row; height 200 gives
         // rowHeight 50.
         int rowHeight = this.height / 4;
         int keyWidth = this.width / 11;
         // Padding comes from the whole width: width 480 gives keyWidth 43 and padding round(2.4)
         // = 2.
         int padding = MathUtils.round((float)this.width * 0.005F);

         int row;
         int column;
         for(row = 0; row < this.keys.length; ++row) {
            for(column = 0; column < this.keys[row].length; ++column) {
               // Every slot is dereferenced here, so a slot a subclass left null fails at this
               // point.
               this.keys[row][column].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
               this.keys[row][column].setPadding(padding);
            }
         }

         if (this.hideKey != null) {
            // && binds tighter than ||, so tablet mode alone shows the hide key; otherwise the
            // keyboard must be hideable and the platform must not need a menu key.
            if (RemoteMidlet.mainScreen.isKeyboardHideable() && !PlatformFacade.needsMenuKey() || MainScreen.tabletMode) {
               this.hideKey.setVisible(true);
            } else {
               this.hideKey.setVisible(false);
            }

            // Padding is set even when the key is hidden, so it is ready if a later layout shows
            // it.
            this.hideKey.setPadding(padding);
         }

         // The num and fn keys get the small font as their main font, where the letter keys get
         // the medium one.
         this.numKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.numKey.setPadding(padding);
         this.fnKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.fnKey.setPadding(padding);
         this.shiftKey.setPadding(padding);
         this.spaceKey.setPadding(padding);
         this.backspaceKey.setPadding(padding);
         this.returnKey.setPadding(padding);
         int y = this.posY;

         for(row = 0; row < this.keys.length; ++row) {
            // Centres each row by splitting the leftover width % 11 on both sides; width 480 gives
            // (480 - 473) / 2 = 3.
            int x = this.posX + (this.width - keyWidth * 11) / 2;

            for(column = 0; column < this.keys[row].length; ++column) {
               this.keys[row][column].setBounds(x, y, keyWidth, rowHeight);
               // Advances by the width the key reports after setBounds rather than by keyWidth.
               x += this.keys[row][column].getWidth();
            }

            y += rowHeight;
         }

         // After the loop y is the top of the fourth row, and x restarts at the same centred
         // offset.
         int x = this.posX + (this.width - keyWidth * 11) / 2;
         // With the hide key shown, hide, shift and num take one width each. Without it, shift and
         // num take one and a half each. Either way three widths are used before fn.
         if (this.hideKey != null && this.hideKey.isVisible()) {
            this.hideKey.setBounds(x, y, keyWidth, rowHeight);
            x += this.hideKey.getWidth();
            this.shiftKey.setBounds(x, y, keyWidth, rowHeight);
            x += this.shiftKey.getWidth();
            this.numKey.setBounds(x, y, keyWidth, rowHeight);
            x += this.numKey.getWidth();
         } else {
            // keyWidth * 3 / 2 truncates: keyWidth 43 gives 64, so this row can end a pixel or two
            // short of the letter rows.
            this.shiftKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            x += this.shiftKey.getWidth();
            this.numKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            x += this.numKey.getWidth();
         }

         // Both branches total eleven widths: three before fn, then fn 1, space 4, and backspace
         // and return 1.5 each.
         this.fnKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.fnKey.getWidth();
         this.spaceKey.setBounds(x, y, keyWidth * 4, rowHeight);
         x += this.spaceKey.getWidth();
         this.backspaceKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.backspaceKey.getWidth();
         this.returnKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.returnKey.getWidth();
      }

   }
}
