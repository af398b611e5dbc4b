/*
 * Builds the shared key set for Latin letter layouts. The constructor creates 26 letter keys, each
 * with a capital, a small and a third character, plus comma, period, question and tab keys. It
 * allocates rows of 10, 9, 7 and 3 slots, which subclasses fill and attach; the tab key sits
 * outside the rows, so it is attached here. layout gives keys fonts and padding, shows or hides
 * the hide key, then places the rows left-aligned from posX: ten letters; tab plus nine letters;
 * shift, seven letters and backspace; and a bottom row of modifiers and punctuation. Each row adds
 * up to ten key widths.
 */
package de.a.a.c.keyboard;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.bravemex.platform.PlatformFacade;
import de.bravemex.color.MathUtils;

/**
 * Subclasses must fill every slot of keys and attach those keys as children, because layout
 * dereferences each slot.
 */
public abstract class LatinKeyboard extends ModifierKeyboard {
   private static Logger logger = LoggerFactory.getLogger(LatinKeyboard.class);
   Key keyQ;
   Key keyW;
   Key keyE;
   Key keyR;
   Key keyT;
   Key keyY;
   Key keyU;
   Key keyI;
   Key keyO;
   Key keyP;
   Key keyA;
   Key keyS;
   Key keyD;
   Key keyF;
   Key keyG;
   Key keyH;
   Key keyJ;
   Key keyK;
   Key keyL;
   Key keyZ;
   Key keyX;
   Key keyC;
   Key keyV;
   Key keyB;
   Key keyN;
   Key keyM;
   Key commaKey;
   Key questionKey;
   Key tabKey;

   public LatinKeyboard(KeyboardScreen screen) {
      super(screen);
      // The three characters are the capital, the small letter and a third character; the top
      // row's third characters run 1 to 0 from Q to P.
      this.keyQ = new Key('Q', 'q', '1', this, screen);
      this.keyW = new Key('W', 'w', '2', this, screen);
      // Empty sets here; only O and A get accented letter sets, with six and seven letters of each
      // case.
      this.keyW.setCharSets(new char[0], new char[0]);
      this.keyE = new Key('E', 'e', '3', this, screen);
      this.keyE.setCharSets(new char[0], new char[0]);
      this.keyR = new Key('R', 'r', '4', this, screen);
      this.keyR.setCharSets(new char[0], new char[0]);
      this.keyT = new Key('T', 't', '5', this, screen);
      this.keyT.setCharSets(new char[0], new char[0]);
      this.keyY = new Key('Y', 'y', '6', this, screen);
      this.keyY.setCharSets(new char[0], new char[0]);
      this.keyU = new Key('U', 'u', '7', this, screen);
      this.keyU.setCharSets(new char[0], new char[0]);
      this.keyI = new Key('I', 'i', '8', this, screen);
      this.keyI.setCharSets(new char[0], new char[0]);
      this.keyO = new Key('O', 'o', '9', this, screen);
      this.keyO.setCharSets(new char[]{'Ò', 'Ó', 'Ô', 'Õ', 'Ö', 'Ø'}, new char[]{'ò', 'ó', 'ô', 'õ', 'ö', 'ø'});
      this.keyP = new Key('P', 'p', '0', this, screen);
      this.keyA = new Key('A', 'a', '@', this, screen);
      this.keyA.setCharSets(new char[]{'À', 'Á', 'Â', 'Ã', 'Ä', 'Å', 'Æ'}, new char[]{'à', 'á', 'â', 'ã', 'ä', 'å', 'æ'});
      this.keyS = new Key('S', 's', '#', this, screen);
      this.keyS.setCharSets(new char[0], new char[0]);
      this.keyD = new Key('D', 'd', '%', this, screen);
      this.keyD.setCharSets(new char[0], new char[0]);
      this.keyF = new Key('F', 'f', '&', this, screen);
      this.keyG = new Key('G', 'g', '*', this, screen);
      this.keyG.setCharSets(new char[0], new char[0]);
      this.keyH = new Key('H', 'h', '-', this, screen);
      this.keyH.setCharSets(new char[0], new char[0]);
      this.keyJ = new Key('J', 'j', '+', this, screen);
      this.keyJ.setCharSets(new char[0], new char[0]);
      this.keyK = new Key('K', 'k', '=', this, screen);
      this.keyK.setCharSets(new char[0], new char[0]);
      this.keyL = new Key('L', 'l', '/', this, screen);
      this.keyL.setCharSets(new char[0], new char[0]);
      this.keyZ = new Key('Z', 'z', '_', this, screen);
      this.keyZ.setCharSets(new char[0], new char[0]);
      this.keyX = new Key('X', 'x', '$', this, screen);
      this.keyC = new Key('C', 'c', '^', this, screen);
      this.keyC.setCharSets(new char[0], new char[0]);
      this.keyV = new Key('V', 'v', '"', this, screen);
      this.keyB = new Key('B', 'b', '\'', this, screen);
      this.keyN = new Key('N', 'n', ':', this, screen);
      this.keyN.setCharSets(new char[0], new char[0]);
      this.keyM = new Key('M', 'm', ';', this, screen);
      // Rows of 10, 9 and 7 match the letter rows that layout draws. The fourth row has three
      // slots, which the shown subclasses fill with commaKey, periodKey and questionKey.
      this.keys = new Key[4][];
      this.keys[0] = new Key[10];
      this.keys[1] = new Key[9];
      this.keys[2] = new Key[7];
      this.keys[3] = new Key[3];
      // The punctuation keys are created but not attached here; they are attached when a subclass
      // adds the fourth row.
      this.commaKey = new Key(',', ',', '(', this, screen);
      this.periodKey = new Key('.', '.', ')', this, screen);
      this.questionKey = new Key('?', '?', '!', this, screen);
      // The tab key has '\0' as third character and is drawn with an icon. It is attached at once
      // because no row ever holds it.
      this.tabKey = new Key('\u21e5', '\u21e5', '\0', this, screen);
      this.tabKey.setIcon("keyboard/tab", 0.22F);
      this.tabKey.armRelease();
      this.tabKey.disableClick();
      this.tabKey.setVisible(true);
      this.addChild((BaseComponent) this.tabKey);
   }

   @Override
   public final void layout() {
      if (this.width > 0 && this.height > 0) {
         // A quarter of the height for four rows; width 480 gives keyWidth 48.
         int rowHeight = this.height / 4;
         int keyWidth = this.width / 10;
         // Padding comes from keyWidth rather than the full width: keyWidth 48 gives round(2.4) =
         // 2.
         int padding = MathUtils.round((float)keyWidth * 0.05F);

         int row;
         int column;
         for(row = 0; row < this.keys.length; ++row) {
            for(column = 0; column < this.keys[row].length; ++column) {
               this.keys[row][column].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
               this.keys[row][column].setPadding(padding);
            }
         }

         // Tab, shift and backspace are outside the rows, so they get padding here; backspace gets
         // no font call.
         this.tabKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.tabKey.setPadding(padding);
         this.shiftKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.shiftKey.setPadding(padding);
         this.backspaceKey.setPadding(padding);
         if (this.hideKey != null) {
            // Same rule as the other letter keyboards: tablet mode alone is enough, otherwise the
            // keyboard must be hideable and need no menu key.
            if (RemoteMidlet.mainScreen.isKeyboardHideable() && !PlatformFacade.needsMenuKey() || MainScreen.tabletMode) {
               this.hideKey.setVisible(true);
            } else {
               this.hideKey.setVisible(false);
            }

            this.hideKey.setPadding(padding);
         }

         this.numKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.numKey.setPadding(padding);
         this.fnKey.setFonts(this.keyboardScreen.smallFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.fnKey.setPadding(padding);
         this.keys[3][0].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.spaceKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.spaceKey.setPadding(padding);
         this.keys[3][1].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.keys[3][2].setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.returnKey.setFonts(this.keyboardScreen.mediumFont, this.keyboardScreen.tinyFont, this.keyboardScreen.largeFont);
         this.returnKey.setPadding(padding);
         // Rows start at posX with no centring, so width % 10 pixels stay empty at the right;
         // width 485 leaves 5.
         int x = this.posX;
         int y = this.posY;

         for(column = 0; column < this.keys[0].length; ++column) {
            this.keys[0][column].setBounds(x, y, keyWidth, rowHeight);
            x += this.keys[0][column].getWidth();
         }

         x = this.posX;
         y += rowHeight;
         // Tab takes the first of the second row's ten widths, so the nine letters after it end
         // where the top row ends.
         this.tabKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.tabKey.getWidth();

         for(column = 0; column < this.keys[1].length; ++column) {
            this.keys[1][column].setBounds(x, y, keyWidth, rowHeight);
            x += this.keys[1][column].getWidth();
         }

         x = this.posX;
         y += rowHeight;
         // Shift 1.5, seven letters and backspace 1.5 make ten widths; keyWidth 48 gives 72 + 336
         // + 72 = 480.
         this.shiftKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x += this.shiftKey.getWidth();

         for(column = 0; column < this.keys[2].length; ++column) {
            this.keys[2][column].setBounds(x, y, keyWidth, rowHeight);
            x += this.keys[2][column].getWidth();
         }

         this.backspaceKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         x = this.posX;
         y += rowHeight;
         // With the hide key shown, num and hide take one width each and return ends up one width
         // wide. Otherwise num and return take one and a half each.
         if (this.hideKey != null && this.hideKey.isVisible()) {
            this.numKey.setBounds(x, y, keyWidth, rowHeight);
            x += this.numKey.getWidth();
            this.hideKey.setBounds(x, y, keyWidth, rowHeight);
            x += this.hideKey.getWidth();
            // placed again at the end of the row below
            this.returnKey.setBounds(x, y, keyWidth, rowHeight);
         } else {
            this.numKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
            x += this.numKey.getWidth();
         }

         this.fnKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.fnKey.getWidth();
         // Comma, period and question are placed by field, not through keys[3]. The shown
         // subclasses put exactly these keys in that row, so the row is fully laid out.
         this.commaKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.commaKey.getWidth();
         this.spaceKey.setBounds(x, y, keyWidth * 3, rowHeight);
         x += this.spaceKey.getWidth();
         this.periodKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.periodKey.getWidth();
         this.questionKey.setBounds(x, y, keyWidth, rowHeight);
         x += this.questionKey.getWidth();
         // Checks the hide key again because return's width depends on it: 1+1+1+1+3+1+1+1 or
         // 1.5+1+1+3+1+1+1.5, ten widths either way.
         if (this.hideKey != null && this.hideKey.isVisible()) {
            this.returnKey.setBounds(x, y, keyWidth, rowHeight);
         } else {
            this.returnKey.setBounds(x, y, keyWidth * 3 / 2, rowHeight);
         }
      }

   }
}
