/*
 * Translates UI strings through tables read from a UTF-8 resource for each language, and pushes
 * the results into registered LocalizedText objects. setLanguage parses "/lang/<code>.txt" into
 * exact, mid-wildcard and edge-wildcard tables, then refreshAll stores translate(key) into each
 * listener through setText. translate tries the exact table, then the mid-wildcard keys, then the
 * edge-wildcard keys, and otherwise returns its input. For English, or after a failed load, all
 * three tables are null and translate returns text unchanged.
 */
package de.talrolor.text;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Translation service
 */
public class Localizer {
    /**
     * All three tables are created together in setLanguage and nulled together in resetToEnglish,
     * so translate can treat a non-null exactTranslations as meaning the other two exist.
     */
    private static Hashtable exactTranslations, midWildcardTranslations, edgeWildcardTranslations;

    private static Logger log = LoggerFactory.getLogger(Localizer.class);

    /**
     * Derived once from the device locale and not used by setLanguage; currentLanguage starts as
     * "en" regardless.
     */
    public static final String languageCode;

    /**
     * Code of the loaded table, or "en" when none is loaded; setLanguage compares against it to
     * skip reloading.
     */
    private static String currentLanguage;


    static {
        // Maps the locale prefix to a supported code; e.g. "pt_BR" lowercases to "pt_br", matches
        // "pt" and yields "pt-br", "sr" and "hr" share "bs", and any unlisted locale becomes "en".
        String systemLang = System.getProperty("microedition.locale");
        if (systemLang != null) {
            systemLang = systemLang.toLowerCase();
            if (systemLang.startsWith("de")) systemLang = "de";
            else if (systemLang.startsWith("ru")) systemLang = "ru";
            else if (systemLang.startsWith("it")) systemLang = "it";
            else if (systemLang.startsWith("pt")) systemLang = "pt-br";
            else if (systemLang.startsWith("hu")) systemLang = "hu";
            else if (systemLang.startsWith("es")) systemLang = "es";
            else if (systemLang.startsWith("fi")) systemLang = "fi";
            else if (systemLang.startsWith("pl")) systemLang = "pl";
            else if (systemLang.startsWith("uk")) systemLang = "uk";
            else if (systemLang.startsWith("bs") || systemLang.startsWith("sr") || systemLang.startsWith("hr")) systemLang = "bs";
            else systemLang = "en";
        } else {
            systemLang = "en";
        }
        languageCode = systemLang;
        currentLanguage = "en";
    }
    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Returns the next non-empty line without its terminator, so CR, LF and CRLF all work and
     * blank lines are skipped; returns null only at end of stream with nothing buffered, so a last
     * line without a terminator is still returned.
     */
    private static String readLogicalLine(InputStreamReader in) throws IOException {
        StringBuffer data = new StringBuffer();
        int b;
        while (true) {
            b = in.read();
            if (b == -1) {
                return (data.length() > 0)? data.toString() : null;
            } else if (b == '\r' || b == '\n') {
                if (data.length() > 0) {
                    return data.toString();
                }
            } else {
                data.append((char)b);
            }
        }
    }

    /**
     * Texts refreshed on every language change; the Vector accepts the same object twice, and such
     * an object is then updated twice.
     */
    private static Vector listeners = new Vector();

    public static void register(LocalizedText client) {
        log.flush();
        if (client != null) {
            listeners.addElement(client);
            // Translates at once, so a newly created text already shows the current language.
            applyTranslation(client);
        }
    }

    /**
     * removeElement drops only the first occurrence, so a text registered twice stays registered
     * once.
     */
    public static void unregisterAll(LocalizedText[] clients) {
        if (clients != null) {
            for (int i = 0; i < clients.length; i++) {
                if (clients[i] != null) {
                    listeners.removeElement(clients[i]);
                }
            }
        }
    }

    /**
     * Returns true whenever code differs from currentLanguage, even if loading failed and English
     * was restored; a repeated code does nothing and returns false.
     */
    public static boolean setLanguage(String code) {
        boolean changed = false;
        if (!code.equals(currentLanguage)) {
            if (code.equals("en")) {
                // default language
                resetToEnglish();
            } else {
                Class clazz = Localizer.class;
                String resName = "/lang/"+code+".txt";
                try {
                    InputStream in = clazz.getResourceAsStream(resName);
                    if (in != null) {

                        InputStreamReader input = new InputStreamReader(in, "UTF-8");
                        // New tables replace the old ones before parsing, so no entry from the
                        // previous language survives.
                        exactTranslations = new Hashtable();
                        midWildcardTranslations = new Hashtable();
                        edgeWildcardTranslations = new Hashtable();

                        // Format: a source line, then a line starting with "=" that holds its
                        // target; "#" lines are comments. E.g. "Yes" then "= Ja" stores Yes→Ja. A
                        // target with no pending source is ignored.
                        String source = null, target = null;
                        while (true) {
                            String line = readLogicalLine(input);
                            if (line == null) break;

                            line = line.trim();
                            if (line.length() > 0 && !line.startsWith("#")) {
                                if (line.startsWith("=")) {
                                    if (source != null) {
                                        target = line.substring(1).trim();
                                    } else {
                                        source = null; // skip
                                    }
                                } else {
                                    // After a complete pair, a new source line clears the target;
                                    // two source lines in a row keep only the second.
                                    if (target != null) {
                                        // this is already the next source
                                        target = null;
                                        source = line;
                                    } else {
                                        // source line while no target has been read yet
                                        source = line;
                                    }
                                }
                            }

                            // Checked after every line, so a pair is stored as soon as its target
                            // is read; a further "=" line for the same source overwrites the
                            // entry.
                            if (source != null && target != null) {
                                // we have a pair to be inserted
                                int pos = source.indexOf("*");
                                // A "*" at index 0 or the last index makes an edge key such as
                                // "*:"; anywhere else, e.g. "A*B", it is a mid key.
                                if (pos >= 0) {
                                    // Only the first "*" decides. If it is written "\*", the entry
                                    // is exact: one backslash is dropped from the source and the
                                    // first "\*" in the target is unescaped, so "5 \* 2" is stored
                                    // as "5 * 2".
                                    if (pos > 0 && source.charAt(pos - 1) == '\\') {
                                        // source is exact, but contains escaped wildcard
                                        String exactSource = source.substring(0, pos - 1) + source.substring(pos);

                                        // next, unescape the target
                                        String exactTarget = target;
                                        pos = exactTarget.indexOf("\\*");
                                        if (pos >= 0) {
                                            exactTarget = exactTarget.substring(0, pos) + exactTarget.substring(pos + 1);
                                        }

                                        exactTranslations.put(exactSource, exactTarget);
                                    } else if (pos == 0 || pos == source.length() - 1) {
                                        // wildcard at start or end
                                        edgeWildcardTranslations.put(source, target);
                                    } else {
                                        // wildcard in middle
                                        midWildcardTranslations.put(source, target);
                                    }
                                } else {
                                    // plain source
                                    exactTranslations.put(source, target);
                                }
                            }
                        }
                        // Set only after the whole file has been parsed; on any exception
                        // resetToEnglish sets "en" instead.
                        currentLanguage = code;
                        input.close();
                    } else {
                        log.warn("setLanguage('"+code+"'): Stream could not be opened");
                        resetToEnglish();
                    }
                } catch (Exception ex) {
                    log.warn("setLanguage('"+code+"'): ", ex);
                    resetToEnglish();
                }
            }
            // Runs for every change, fallbacks included, so registered texts show the language
            // actually in effect.
            refreshAll();
            changed = true;
        }

        return changed;
    }

    /**
     * Returns null for null input and the input itself when no tables are loaded or nothing
     * matches.
     */
    public static String translate(String text) {
        String result = null;
        if (text == null) return null;

        if (exactTranslations != null) {
            // try whole text first
            result = (String)exactTranslations.get(text);
            if (result == null) {
                // maybe sth. with wildcard in the middle?
                Enumeration keys = midWildcardTranslations.keys();
                while (keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    int wildcardPos = key.indexOf("*");
                    if (wildcardPos >= 0) {
                        // get prefix and suffix of key for further matching
                        String prefix = key.substring(0, wildcardPos),
                               suffix = key.substring(wildcardPos + 1);
                        if (text.startsWith(prefix) && text.endsWith(suffix)) {
                            // if text contains at least prefix at start and suffix at end,
                            // we have a potential candidate
                            result = (String)midWildcardTranslations.get(key);
                            int pos = result.indexOf("*");
                            if (pos >= 0) {
                                String interPrefix = result.substring(0, pos),
                                       interSuffix = result.substring(pos + 1);
                                // E.g. key "A*B" with target "X*Y" and text "AqqB": prefix "A",
                                // suffix "B", middle text.substring(1, 3) = "qq", giving "XqqY". A
                                // target without "*" is returned as it is.
                                result = interPrefix +
                                        text.substring(
                                                // we know that text matched prefix and suffix before,
                                                // so extract mid part also
                                                prefix.length(), // start
                                                text.length() - suffix.length() // end
                                        ) + interSuffix;
                            }
                            break;
                        }
                    }
                }
            }
            // Edge keys are tried only when no mid key matched; e.g. "*:" has prefix "" and suffix
            // ":", so it matches any text that ends in ":".
            if (result == null) {
                // maybe sth. with wildcard at start or end?
                Enumeration keys = edgeWildcardTranslations.keys();
                while (keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    int wildcardPos = key.indexOf("*");
                    if (wildcardPos >= 0) {
                        // get prefix and suffix of key for further matching
                        String prefix = key.substring(0, wildcardPos),
                               suffix = key.substring(wildcardPos + 1);
                        if (text.startsWith(prefix) && text.endsWith(suffix)) {
                            // if text contains at least prefix at start and suffix at end,
                            // we have a potential candidate
                            result = (String)edgeWildcardTranslations.get(key);
                            int pos = result.indexOf("*");
                            if (pos >= 0) {
                                String interPrefix = result.substring(0, pos),
                                       interSuffix = result.substring(pos + 1);
                                result = interPrefix +
                                        text.substring(
                                                // we know that text matched prefix and suffix before,
                                                // so extract mid part also
                                                prefix.length(), // start
                                                text.length() - suffix.length() // end
                                        ) + interSuffix;
                            }
                            break;
                        }
                    }
                }
            }

            // An empty target counts as untranslated, so the source text is shown.
            if (result == null || result.equals("")) {
                // nothing to convert
                result = text;
            }
        } else {
            result = text;
        }

        return result;
    }

    private static void resetToEnglish() {
        // default language, no translation tables
        exactTranslations = null;
        midWildcardTranslations = null;
        edgeWildcardTranslations = null;
        currentLanguage = "en";
    }

    public static void unregister(LocalizedText client) {
        log.flush();
        if (client != null) {
            listeners.removeElement(client);
        }
    }

    private static void refreshAll() {
        Enumeration clients = listeners.elements();
        while (clients.hasMoreElements()) {
            final LocalizedText client = (LocalizedText)clients.nextElement();
            applyTranslation(client);
        }
    }

    /**
     * A client with a null key gets a null text, since translate returns null for null.
     */
    private static void applyTranslation(LocalizedText client) {
        client.setText(translate(client.getKey()));
    }

}
