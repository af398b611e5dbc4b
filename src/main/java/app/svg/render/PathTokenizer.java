/*
 * Walks path data left to right with one shared cursor. Callers step over command letters with
 * advance and read each argument with nextFloat. nextFloat also consumes the separators after the
 * number, so the cursor ends on the next command letter or number and the caller can test the
 * character at position directly.
 */
package app.svg.render;

/**
 * Reads the numbers of SVG path data one after another. position is the index of the next
 * character to read.
 */
final class PathTokenizer {
    private final String s;
    private final int n;
    int position;

    PathTokenizer(String s) {
        this.s = s;
        this.n = s.length();
        this.position = 0;
    }

    /**
     * Steps over the current character, e.g. a command letter.
     */
    void advance() {
        position++;
    }

    /**
     * Skips blanks, line breaks and commas.
     */
    void skipWhitespace() {
        while (position < n) {
            char c = s.charAt(position);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r' && c != ',') {
                break;
            }
            position++;
        }
    }

    /**
     * Reads a number with optional sign, fraction and exponent, e.g. "-1.5e2", and skips the
     * separators after it. Where no number stands, 0 is returned and nothing is read.
     */
    float nextFloat() {
        skipWhitespace();
        // start marks the first character of the number, so position > start later tells whether
        // anything at all was read.
        int start = position;
        if (position < n && (s.charAt(position) == '-' || s.charAt(position) == '+')) {
            position++;
        }
        boolean dot = false;
        while (position < n) {
            char c = s.charAt(position);
            if (c >= '0' && c <= '9') {
                position++;
            } else if (c == '.' && !dot) {
                // a second '.' starts the next number: "0.5.5" is 0.5 and .5
                dot = true;
                position++;
            } else {
                break;
            }
        }
        // An 'e' counts as an exponent only when something was read before it, so an 'e' at the
        // very start is left for the caller.
        if (position < n && (s.charAt(position) == 'e' || s.charAt(position) == 'E') && position > start) {
            // mark lets the 'e' be given back. In "2em" no digit follows the 'e', so the cursor
            // returns to it and only 2 is read.
            int mark = position;
            position++;
            if (position < n && (s.charAt(position) == '-' || s.charAt(position) == '+')) {
                position++;
            }
            int digits = position;
            while (position < n && s.charAt(position) >= '0' && s.charAt(position) <= '9') {
                position++;
            }
            if (position == digits) {
                // not an exponent
                position = mark;
            }
        }
        // Example: for "-1.5e2 3" the text "-1.5e2" is parsed to -150.0, and the trailing skip
        // leaves position on "3".
        float value = 0.0F;
        if (position > start) {
            try {
                value = Float.parseFloat(s.substring(start, position));
            } catch (NumberFormatException e) {
                // a lone sign or dot
            }
        }
        skipWhitespace();
        return value;
    }
}
