package de.talrolor.text;

/**
 * Utility class for string operations
 */
public class Text {
    /**
     * May be null when built from a null string. toString maps that to "", while the other methods
     * throw.
     */
    String value;

    public Text(String value) {
        this.value = value;
    }

    public Text(byte[] value) {
        // Decodes with the platform default charset.
        this.value = new String(value);
    }

    /**
     * Empty fields are kept: split("a,,b", ',') gives {"a", "", "b"}, "a," gives {"a", ""}, and ""
     * gives {""}. The array length is the number of occurrences plus one.
     */
    public static String[] split(String s, char ch) {
        String[] result = new String[countOccurrences(s,ch)+1];
        int pos = 0, // last current position
                i = 0; // index of array slot to fill
        do {
            int end = s.indexOf(ch,pos);
            if (end >= 0) {
                result[i] = s.substring(pos,end);
                pos = end+1;
                i++;
            } else {
                result[i] = s.substring(pos);
                break;
            }
        } while (true);
        return result;
    }

    private int countOccurrences(char ch) {
        int pos = 0, counted = 0;
        do {
            pos = value.indexOf(ch,pos);
            if (pos >= 0) {
                pos++;
                counted++;
            } else {
                break;
            }
        } while (true);
        return counted;
    }

    /**
     * Counts the number of occurences of a character in a string
     *
     * @param text to check
     * @param ch   character to count occurrences of
     * @return times character occours in text
     */
    public static int countOccurrences(String text, char ch) {
        int pos = 0, counted = 0;
        do {
            pos = text.indexOf(ch, pos);
            if (pos >= 0) {
                pos++;
                counted++;
            } else {
                break;
            }
        } while (true);
        return counted;
    }

    /**
     * Finds last occurrence of a substring.
     *
     * @param search string to search for
     * @return start position of the search string in this text, or -1 if not found
     */
    public final int lastIndexOf(String search) {
        return lastIndexOf(search, value.length() - 1);
    }

    /**
     * offsetStart is the last index where a match may begin, and it is lowered to length minus
     * search length. Offsets outside [0, length) return -1, as does an empty text. Example: in
     * "abcabc", searching "bc" from 5 lowers the offset to 4 and returns 4.
     */
    public final int lastIndexOf(String search, int offsetStart) {
        char[] lIChars = value.toCharArray();
        char[] sChars = search.toCharArray();
        int pos = offsetStart;
        if (pos >= lIChars.length || pos < 0) return -1;
        if (sChars.length > lIChars.length) return -1; // search string is longer than this text, cannot be substring!
        if (pos > lIChars.length - sChars.length) {
            pos = lIChars.length - sChars.length;
        }
        do {
            if (pos < 0) return -1;
            else {
                int i = pos;

                // compare the next few chars
                for (; i < sChars.length + pos; i++) {
                    if (lIChars[i] != sChars[i - pos]) break;
                }

                if (i == sChars.length + pos) {
                    return pos;
                }
                pos--;
            }
        } while (true);
    }

    /**
     * Strips whitespace and "-", ",", "+", "." from both ends, so " -12.50, " becomes "12.50".
     * Always returns a new Text, which is empty if nothing is left.
     */
    public final Text trim() {
        if (value.length() == 0) {
            return new Text("");
        }
        String stripped = value;
        char currentChPos = stripped.charAt(0);
        int i = 0;

        // remove whitespace and the chars - , + . at beginning
        while (i < stripped.length() &&
                (currentChPos == ' ' || currentChPos == '\t' || currentChPos == '\n' || currentChPos == '\r' ||
                        currentChPos == '-' || currentChPos == ',' || currentChPos == '+' ||
                        currentChPos == '.')) {
            i++;
            if (i < stripped.length()) {
                currentChPos = stripped.charAt(i);
            }
        }

        stripped = stripped.substring(i);

        if (stripped.length() > 0) {
            i = stripped.length() - 1;
            currentChPos = stripped.charAt(i);

            // remove the same chars at end
            while (i >= 0 &&
                    (currentChPos == ' ' || currentChPos == '\t' || currentChPos == '\n' || currentChPos == '\r' ||
                            currentChPos == '-' || currentChPos == ',' || currentChPos == '+' ||
                            currentChPos == '.')) {
                i--;
                if (i >= 0) {
                    currentChPos = stripped.charAt(i);
                }
            }

            // i never drops below 0 here, since the leading pass left a first character that is
            // not stripped.
            stripped = stripped.substring(0, i + 1);
        }

        return new Text(stripped);
    }

    public final Text substring(int startPos) {
        return new Text(value.substring(startPos));
    }

    public final Text substring(int startPos, int endPos) {
        return new Text(value.substring(startPos, endPos));
    }

    /**
     * Same rules as the static split, but the parts are returned as Text.
     */
    public final Text[] split(char ch) {
        Text[] result = new Text[countOccurrences(ch)+1];
        int pos = 0, // last current position
                i = 0; // index of array slot to fill
        do {
            int end = value.indexOf(ch,pos);
            if (end >= 0) {
                result[i] = substring(pos,end);
                pos = end+1;
                i++;
            } else {
                result[i] = substring(pos);
                break;
            }
        } while (true);
        return result;
    }

    public final int indexOf(String substring, int startPos) {
        return value.indexOf(substring, startPos);
    }

    public final boolean equalsIgnoreCase(String value) {
        return this.value.equalsIgnoreCase(value);
    }

    /**
     * Splits on U+001E (ASCII record separator) with the same rules as split and returns Strings.
     */
    public final String[] splitRecords() {
        String[] result = new String[countOccurrences('\u001E')+1];
        int pos = 0, // last current position
                i = 0; // index of array slot to fill
        do {
            int end = value.indexOf('\u001E',pos);
            if (end >= 0) {
                result[i] = substring(pos,end).toString();
                pos = end+1;
                i++;
            } else {
                result[i] = substring(pos).toString();
                break;
            }
        } while (true);
        return result;
    }

    public final int length() {
        return value.length();
    }

    public final boolean equalsExact(String value) {
        return this.value.equals(value);
    }

    public final void append(String value) {
        this.value += value;
    }

    public String toString() {
        return (value==null)? "" : value;
    }
}
