/*
 * Splits the attribute once, at construction, into a name-to-value map that getStyle only reads
 * afterwards.
 */
package app.svg.render;

import java.util.HashMap;

/**
 * Reads a CSS style attribute of the form "name:value;name:value".
 */
final class StyleParser {
    private final HashMap styles = new HashMap();

    StyleParser(String style, byte marker) {
        String[] entries = style.split(";");
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].indexOf(':');
            // Entries without a colon, or with the colon first, are skipped, and for a repeated
            // name the last value wins. Only the first colon splits, so "font:a:b" gives "a:b".
            if (colon > 0) {
                styles.put(entries[i].substring(0, colon).trim(), entries[i].substring(colon + 1).trim());
            }
        }
    }

    /**
     * @return the value of the named style, or null if it is not set
     */
    String getStyle(String name) {
        return (String) styles.get(name);
    }
}
