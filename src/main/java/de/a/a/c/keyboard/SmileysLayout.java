/*
 * Builds the key grid used by the smileys dialog: one KeyButton for each smiley string in the
 * list, each made visible and added as a child of this layout.
 */
package de.a.a.c.keyboard;

/**
 * Layout for a smiley panel.
 * 
 */
public final class SmileysLayout extends AbstractKeyLayout {
    
    /**
     * Constructor.
     * 
     * @param parent the parent
     */
    public SmileysLayout(KeyboardScreen parent) {
        
        super(parent);
        
        String[] smileys = {
                ":-)", ";-)", "", "",
                "", ":-*", "", ":-/",
                ":-(", ":)", ";)", "",
                "", "", ":*", "", 
                ":/", ":(", ":'("
        };
        
        // The key count comes from the list, so adding or removing a string changes the grid
        // without any other edit.
        keys = new KeyButton[smileys.length];
        for(int i = 0; i < keys.length; i++) {
            keys[i] = new KeyButton(this, smileys[i]);
            keys[i].setVisible(true);
            addChild(keys[i]);
        }
    }
}
