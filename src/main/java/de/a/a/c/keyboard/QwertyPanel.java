/*
 * Places the inherited letter keys into four rows of the keys grid and gives four of them a
 * sub-label character. It then makes every grid key visible and adds it as a child. Each row array
 * must already have at least as many slots as are assigned here, and every slot must be filled
 * before the loop.
 */
package de.a.a.c.keyboard;

public class QwertyPanel extends LatinKeyboard {

  public QwertyPanel(KeyboardScreen screen) {
    super(screen);

    keys[0][0] = keyA;
    keyA.setText('1');
    keys[0][1] = keyZ;
    keyZ.setText('2');
    keys[0][2] = keyE;
    keys[0][3] = keyR;
    keys[0][4] = keyT;
    keys[0][5] = keyY;
    keys[0][6] = keyU;
    keys[0][7] = keyI;
    keys[0][8] = keyO;
    keys[0][9] = keyP;

    keys[1][0] = keyQ;
    keyQ.setText('@');
    keys[1][1] = keyS;
    keys[1][2] = keyD;
    keys[1][3] = keyF;
    keys[1][4] = keyG;
    keys[1][5] = keyH;
    keys[1][6] = keyJ;
    keys[1][7] = keyK;
    keys[1][8] = keyL;

    keys[2][0] = keyW;
    keyW.setText('_');
    keys[2][1] = keyX;
    keys[2][2] = keyC;
    keys[2][3] = keyV;
    keys[2][4] = keyB;
    keys[2][5] = keyN;
    keys[2][6] = keyM;

    keys[3][0] = commaKey;
    keys[3][1] = periodKey;
    keys[3][2] = questionKey;

    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys[i].length; j++) {
        keys[i][j].setVisible(true);
        addChild(keys[i][j]);
      }
    }
  }
}
