/*
 * Fills the inherited rows in QWERTY order: Q to P, A to L, Z to M, and comma, period and question
 * in the fourth row. It then shows each key and attaches it as a child. Every slot is filled
 * before the loop, which dereferences each one.
 */
package de.a.a.c.keyboard;

import de.a.a.screens.BaseComponent;

public class QwertyKeyboard extends LatinKeyboard {
   public QwertyKeyboard(KeyboardScreen screen) {
      super(screen);
      this.keys[0][0] = this.keyQ;
      this.keys[0][1] = this.keyW;
      this.keys[0][2] = this.keyE;
      this.keys[0][3] = this.keyR;
      this.keys[0][4] = this.keyT;
      this.keys[0][5] = this.keyY;
      this.keys[0][6] = this.keyU;
      this.keys[0][7] = this.keyI;
      this.keys[0][8] = this.keyO;
      this.keys[0][9] = this.keyP;
      this.keys[1][0] = this.keyA;
      this.keys[1][1] = this.keyS;
      this.keys[1][2] = this.keyD;
      this.keys[1][3] = this.keyF;
      this.keys[1][4] = this.keyG;
      this.keys[1][5] = this.keyH;
      this.keys[1][6] = this.keyJ;
      this.keys[1][7] = this.keyK;
      this.keys[1][8] = this.keyL;
      this.keys[2][0] = this.keyZ;
      this.keys[2][1] = this.keyX;
      this.keys[2][2] = this.keyC;
      this.keys[2][3] = this.keyV;
      this.keys[2][4] = this.keyB;
      this.keys[2][5] = this.keyN;
      this.keys[2][6] = this.keyM;
      this.keys[3][0] = this.commaKey;
      this.keys[3][1] = this.periodKey;
      this.keys[3][2] = this.questionKey;

      // The loop covers all four rows, so the punctuation keys are attached here too; each Key is
      // cast to BaseComponent for addChild.
      for(int row = 0; row < this.keys.length; ++row) {
         for(int column = 0; column < this.keys[row].length; ++column) {
            this.keys[row][column].setVisible(true);
            this.addChild((BaseComponent) this.keys[row][column]);
         }
      }

   }
}
