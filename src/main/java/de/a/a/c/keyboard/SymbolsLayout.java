/*
 * Builds all its keys once in the constructor, in ASCII order, and adds each as a visible child.
 */
package de.a.a.c.keyboard;

/**
 * Layout for a symbol panel: one key for each printable ASCII character that is neither a
 * letter nor a digit.
 * 
 */
public final class SymbolsLayout extends AbstractKeyLayout {
    
    /**
     * Constructor.
     * 
     * @param parent the parent
     */
    public SymbolsLayout(KeyboardScreen parent) {
        
        super(parent);
        
        StringBuffer symbols = new StringBuffer();
        // '!' to '~' is printable ASCII without the space. Filtering out 52 letters and 10 digits
        // from those 94 characters leaves 32 symbols.
        for(char c = '!'; c <= '~'; c++) {
            if(!Character.isLetterOrDigit(c))
                symbols.append(c);
        }
        
        // keys is sized from the collected symbols, so key i holds symbol i.
        keys = new KeyButton[symbols.length()];
        for(int i = 0; i < keys.length; i++) {
            keys[i] = new KeyButton(this, symbols.charAt(i));
            keys[i].setVisible(true);
            addChild(keys[i]);
        }
    }
}
