/*
 * Holds a text whose value is the translation of its key. The constructor registers non-null keys
 * with Localizer, which calls setText with translate(getKey()) at once and on every language
 * change. The static helpers build such objects or translate plain keys in bulk, leaving null
 * slots null.
 */
package de.talrolor.text;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Text registered with the Localizer, which keeps it translated into the current language.
 */
public class LocalizedText extends Text {
    private static Logger log = LoggerFactory.getLogger(LocalizedText.class);

    /**
     * Untranslated source string; it stays fixed while value follows the language.
     */
    String key;
    public LocalizedText(String key) {
        super(key);
        this.key = key;
        // A null key is never registered, so its value stays null and is never refreshed.
        if (this.key != null) {
            Localizer.register(this);
        }
    }

    public static LocalizedText[] createAll(String[] keys) {
        LocalizedText[] result = null;

        if (keys == null) {
            result = null;
        } else {
            result = new LocalizedText[keys.length];
            for (int i = 0; i < result.length; i++) {
                if (keys[i] != null) {
                    result[i] = new LocalizedText(keys[i]);
                }
            }
        }
        return result;
    }

    public static String[] translateAll(String[] keys) {
        String[] result = null;

        if (keys == null) {
            result = null;
        } else {
            result = new String[keys.length];
            for (int i = 0; i < result.length; i++) {
                if (keys[i] != null) {
                    result[i] = Localizer.translate(keys[i]);
                }
            }
        }
        return result;
    }

    public final boolean isSameKey(LocalizedText check) {
        // False when either key is null, so two null-keyed texts never match.
        return (check != null && key != null) ? key.equals(check.key) : false;
    }

    public final String getKey() {
        return key;
    }

    public final void setText(String text) {
        value = text;
    }
}
