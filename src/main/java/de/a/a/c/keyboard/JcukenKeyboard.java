/*
 * Fills the three letter rows inherited from CyrillicKeyboard with the Russian JCUKEN key order,
 * eleven keys per row, ending the bottom row with the period key. It then makes each assigned key
 * visible and registers it as a child so the layout can draw it and route touches to it.
 */
package de.a.a.c.keyboard;

import de.a.a.screens.BaseComponent;

public class JcukenKeyboard extends CyrillicKeyboard {
    
    public JcukenKeyboard(KeyboardScreen parent) {
        
        super(parent);
    
        // Each row index is a keyboard row, top first, and each column index is a position from
        // left to right; the key objects come ready-made from the superclass.
        keys[0][0] = cyrShortI;
        keys[0][1] = cyrTse;
        keys[0][2] = cyrU;
        keys[0][3] = cyrKa;
        keys[0][4] = cyrIe;
        keys[0][5] = cyrEn;
        keys[0][6] = cyrGhe;
        keys[0][7] = cyrSha;
        keys[0][8] = cyrShcha;
        keys[0][9] = cyrZe;
        keys[0][10] = cyrHa;
        
        keys[1][0] = cyrEf;
        keys[1][1] = cyrYery;
        keys[1][2] = cyrVe;
        keys[1][3] = cyrA;
        keys[1][4] = cyrPe;
        keys[1][5] = cyrEr;
        keys[1][6] = cyrO;
        keys[1][7] = cyrEl;
        keys[1][8] = cyrDe;
        keys[1][9] = cyrZhe;
        keys[1][10] = cyrEe;
        
        keys[2][0] = cyrYa;
        keys[2][1] = cyrChe;
        keys[2][2] = cyrEs;
        keys[2][3] = cyrEm;
        keys[2][4] = cyrI;
        keys[2][5] = cyrTe;
        keys[2][6] = cyrSoftSign;
        keys[2][7] = cyrBe;
        keys[2][8] = cyrYu;
        keys[2][9] = cyrHardSign;
        keys[2][10] = periodKey;
        
        // Visits every entry of keys, so each slot must have been filled above or the setVisible
        // call would fail on a null entry.
        for(int y = 0; y < keys.length; y++) {
            for(int x = 0; x < keys[y].length; x++) {
                keys[y][x].setVisible(true);
                addChild((BaseComponent) keys[y][x]);
            }
        }
        
        LOG.info("");
    }
}
