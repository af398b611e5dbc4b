/*
 * Fills the three inherited Cyrillic letter rows with a Ukrainian JCUKEN order. It uses the
 * Ukrainian letters where that order differs from Russian and puts punctuation and currency labels
 * on the bottom row. Several keys get new character sets or labels here. The keys are then made
 * visible and added as children.
 */
package de.a.a.c.keyboard;

import de.talrolor.text.GlyphChecker;
import de.a.a.screens.BaseComponent;

public class UkrainianJcukenKeyboard extends CyrillicKeyboard {
    
    public UkrainianJcukenKeyboard(KeyboardScreen parent) {
        
        super(parent);
    
        keys[0][0] = cyrShortI;
        keys[0][1] = cyrTse;
        keys[0][2] = cyrU;
        // Passing null to setCharSets changes the shared key object, which the JcukenKeyboard
        // built in the same KeyboardScreen does not reuse, since each layout constructs its own
        // superclass keys.
        cyrU.setCharSets(null, null);
        keys[0][3] = cyrKa;
        keys[0][4] = cyrIe;
        cyrIe.setCharSets(new char[] {}, new char[] {});
        keys[0][5] = cyrEn;
        cyrEn.setCharSets(null, null);
        keys[0][6] = cyrGhe;
        cyrGhe.setCharSets(new char[] {}, new char[] {});
        keys[0][7] = cyrSha;
        keys[0][8] = cyrShcha;
        keys[0][9] = cyrZe;
        keys[0][10] = cyrHa;
        
        keys[1][0] = cyrEf;
        keys[1][1] = cyrByelorussianI;
        keys[1][2] = cyrVe;
        keys[1][3] = cyrA;
        keys[1][4] = cyrPe;
        keys[1][5] = cyrEr;
        keys[1][6] = cyrO;
        keys[1][7] = cyrEl;
        cyrEl.setCharSets(null, null);
        keys[1][8] = cyrDe;
        cyrDe.setCharSets(null, null);
        keys[1][9] = cyrZhe;
        keys[1][10] = cyrUkrainianYe;
        
        // The bottom row starts with the Ukrainian yi key, which shifts the Russian letters one
        // slot to the right.
        keys[2][0] = cyrUkrainianYi;
        keys[2][1] = cyrYa;
        // The hryvnia sign is used only when the font can draw it; otherwise the key shows a
        // dollar sign instead.
        if(GlyphChecker.hasGlyph('\u20B4')) {  // Ukrainian hryvnia sign
            cyrYa.setText('\u20B4');
            cyrYa.setCharSets(new char[] {}, new char[] {});
        }
        else
            cyrYa.setText('$');
        keys[2][2] = cyrChe;
        // From here on the bottom row keys get new labels: the euro sign and punctuation, set on
        // the Cyrillic key objects.
        cyrChe.setText('\u20AC');
        keys[2][3] = cyrEs;
        cyrEs.setText('^');
        keys[2][4] = cyrEm;
        cyrEm.setText('"');
        keys[2][5] = cyrI;
        cyrI.setText('\'');
        cyrI.setCharSets(null, null);
        keys[2][6] = cyrTe;
        cyrTe.setText(':');
        cyrTe.setCharSets(null, null);
        keys[2][7] = cyrSoftSign;
        cyrSoftSign.setText(';');
        keys[2][8] = cyrBe;
        cyrBe.setText('?');
        keys[2][9] = cyrYu;
        cyrYu.setText('!');
        keys[2][10] = periodKey;
        
        // Visits every slot of keys, so all of them must have been filled above.
        for(int y = 0; y < keys.length; y++) {
            for(int x = 0; x < keys[y].length; x++) {
                keys[y][x].setVisible(true);
                addChild((BaseComponent) keys[y][x]);
            }
        }
        
        LOG.info("");
    }
}
