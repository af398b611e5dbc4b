package de.talrolor.text;

import app.dialog.Font;
import app.dialog.Graphics;
import app.dialog.Image;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Hashtable;

/**
 * Checks whether the font can display a character, by comparing its rendering
 * with that of the character 0x0fff.
 */
public class GlyphChecker {
    /**
     * Results are cached per character for the life of the class and are never evicted.
     */
    private static Logger log = LoggerFactory.getLogger(GlyphChecker.class);
    private static Hashtable cache = new Hashtable();
    private static final Font charMap = Font.getFont(64, 0, 8);
    /**
     * Reference width. A character of any other nonzero width is assumed to have a glyph without
     * being rendered.
     */
    private static final int blankIndex = charMap.charWidth((char)0x0fff);
    private static int[] blankPixels;

    static {
        // Rendered only once. blankPixels stays null when the reference character has zero width.
        if (blankIndex > 0) {
            Image img = Image.createImage(blankIndex, charMap.getHeight());
            Graphics g = img.getGraphics();
            g.setColor(0x000000);
            g.drawChar((char)0x0fff,0,0,20);
            blankPixels = new int[img.getWidth() * img.getHeight()];
            img.getRGB(blankPixels, img.getWidth(), img.getWidth(), img.getHeight());
        } else {
            blankPixels = null;
        }
    }

    /**
     * @return <code>true</code> if the character has a valid glyph, else <code>false</code>
     */
    public static boolean hasGlyph(char c) {
        Character cChar = new Character(c);
        boolean result = false;
        if (cache.containsKey(cChar)) {
            result = ((Boolean)cache.get(cChar)).booleanValue();
        } else {
            result = testGlyph(c);
            cache.put(cChar,new Boolean(result));
        }
        return result;
    }

    private static boolean testGlyph(char c) {
        boolean result = false;
        int cIndex = charMap.charWidth(c);

        // a character without width has no glyph
        if (cIndex == 0) return false;

        // a character whose size equals that of 0x0fff will be examined closer
        if (cIndex != blankIndex) return true;

        // Same width as the reference, so the character is rendered and compared pixel by pixel.
        // Any difference means a distinct glyph; identical pixels or an exception give false.
        try {
            Image img = Image.createImage(cIndex, charMap.getHeight());
            Graphics g = img.getGraphics();
            g.setColor(0x000000);
            g.drawChar(c,0,0,20);
            int[] pixels = new int[img.getWidth() * img.getHeight()];
            img.getRGB(pixels, img.getWidth(), img.getWidth(), img.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                // blankPixels is non-null here because cIndex is nonzero and equals blankIndex. It
                // has the same length because both images share width and height.
                if (pixels[i] != blankPixels[i]) return true;
            }
        } catch (Exception e) {
            log.error("testChar("+c+")",e);
        }

        return result;
    }
}
