/*
 * Splits a markup string into tokens one at a time. parseAt reads either a tag, storing its name,
 * closing flag and raw attribute text, or a run of text with character references decoded, and
 * returns where the next token starts. findAttribute then scans the stored attribute text of a tag
 * token for one name. The three static buffers are shared by every instance, so parseAt's text
 * path and findAttribute must not run on two threads at once.
 */
package app.svg.markup;

/**
 * Token produced by the markup tokenizer: either text or a tag plus attributes.
 */
public final class MarkupToken {
    /**
     * These buffers are reused across calls and instances. Each use clears its buffer first, so a
     * result stays valid only once it has been copied out with toString.
     */
    private static StringBuffer attrBuffer = new StringBuffer();
    private static StringBuffer valueBuffer = new StringBuffer();
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * 0 marks a text token and 1 a tag token, and parseAt sets it for each token it reads.
     */
    public int kind = 0;
    boolean closing = false;
    public String text = "";
    public String tagName;

    public MarkupToken() {
    }

    /**
     * The marker is never read. This form starts with null text and tag name, so findAttribute
     * returns null until parseAt fills the token.
     */
    public MarkupToken(byte marker) {
        this.kind = 0;
        this.text = null;
        this.tagName = null;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * Passes the longer of the two lengths to regionMatches, which fails when a region runs past
     * its string. The result is therefore true only for equal-length strings that match ignoring
     * case: "Fill" and "fill" give true, while "fillx" and "fill" give false.
     */
    public static boolean startsWithIgnoreCase(String value, String prefix) {
        int max = Math.max(value.length(), prefix.length());
        return value != null && prefix != null ? value.regionMatches(true, 0, prefix, 0, max) : false;
    }

    public static String originOf(String value) {
        if ("resource://".regionMatches(true, 0, value, 0, 11)) {
            value = "resource://";
        } else if ("http://".regionMatches(true, 0, value, 0, 7)) {
            int end = value.indexOf("/", value.indexOf("//") + 2);
            if (end != -1) {
                value = value.substring(0, end);
            }
        }
        return value;
    }

    public static String parentOf(String value) {
        int end = value.indexOf(63);
        if (end == -1) {
            end = value.length() - 1;
        }

        int base = value.indexOf("//") + 2;
        int slash = value.lastIndexOf(47, end);
        if ("resource://".regionMatches(true, 0, value, 0, 11)) {
            if (slash != -1 && slash > base) {
                value = value.substring(0, slash);
            } else {
                value = "resource://";
            }
        } else if (slash != -1 && slash > base) {
            value = value.substring(0, slash);
        }

        return value;
    }

    /**
     * Reads one token starting at index, which must lie inside markup, and returns where the next
     * token begins, or the length once the string is used up.
     */
    final int parseAt(String markup, int index) {
        int limit = markup.length();
        char current = markup.charAt(index);
        char next = index == limit - 1 ? ' ' : markup.charAt(index + 1);
        if (current == '<' && !isWhitespace(next)) {
            int i = index + 1;
            int end = markup.indexOf('>', i);
            if (end == -1) {
                end = limit - 1;
            }

            // Only a plain space ends the name, and a space found past '>' is clamped to end. For
            // "<rect x=1>" at 0: end is 9 and space is 5, giving the name "rect" and the attribute
            // text "x=1".
            int space = markup.indexOf(' ', i);
            int attrEnd;
            if (space >= 0) {
                attrEnd = space < end ? space : end;
            } else {
                attrEnd = end;
            }

            int attrStart;
            if (space >= 0) {
                attrStart = space + 1 < end ? space + 1 : end;
            } else {
                attrStart = end;
            }

            // For "</g>" the slash is skipped, so the name is "g" and closing is true.
            boolean isClosing = markup.charAt(i) == '/';
            this.closing = isClosing;
            if (isClosing) {
                ++i;
            }

            String name = markup.substring(i, attrEnd);
            String attrs = markup.substring(attrStart, end);
            this.kind = 1;
            this.tagName = name;
            this.text = attrs;
            if (end + 1 >= limit) {
                index = limit;
            } else {
                index = end + 1;
            }
        } else {
            textBuffer.delete(0, textBuffer.length());

            while (index < limit) {
                int pos = index + 1;
                char ch = markup.charAt(index);
                if (ch == '&') {
                    if (markup.startsWith("#", pos)) {
                        int start = pos + 1;
                        char at = 33;
                        char last = 0;

                        // Reads decimal digits only; e.g. "&#65;" appends the character with code
                        // 65.
                        for (index = start; index < limit; ++index) {
                            last = markup.charAt(index);
                            if (!Character.isDigit(last)) {
                                break;
                            }
                        }

                        // If no digits follow "&#", parsing fails and the preset fallback
                        // character in at is appended instead.
                        try {
                            at = (char) Integer.parseInt(markup.substring(start, index));
                        } catch (Exception excp) {
                        }

                        textBuffer.append(at);
                        // The ';' is consumed only when the digit loop stopped on it; any other
                        // stopping character is read next as text.
                        if (last == ';') {
                            ++index;
                        }
                        continue;
                    }

                    // Skips the run of letters after '&', then matches the known names by prefix
                    // ignoring case, so "&lt;" and "&LT;" both give '<'. An unknown name such as
                    // "&foo;" is dropped and nothing is appended.
                    char last = 0;
                    for (index = pos; index < limit; ++index) {
                        last = markup.charAt(index);
                        if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(last) == -1) {
                            break;
                        }
                    }

                    if ("AMP".regionMatches(true, 0, markup, pos, 3)) {
                        textBuffer.append("&");
                    } else if ("LT".regionMatches(true, 0, markup, pos, 2)) {
                        textBuffer.append("<");
                    } else if ("GT".regionMatches(true, 0, markup, pos, 2)) {
                        textBuffer.append(">");
                    } else if ("QUOT".regionMatches(true, 0, markup, pos, 4)) {
                        textBuffer.append("\"");
                    } else if ("COPY".regionMatches(true, 0, markup, pos, 4)) {
                        textBuffer.append('©');
                    } else if ("NBSP".regionMatches(true, 0, markup, pos, 4)) {
                        textBuffer.append(" ");
                    }

                    if (last == ';') {
                        ++index;
                    }
                    continue;
                }

                if (ch != '<') {
                    textBuffer.append(ch);
                    index = pos;
                    continue;
                }

                // A '<' followed by whitespace is skipped; otherwise it starts the next tag.
                char following = pos == limit ? ' ' : markup.charAt(pos);
                if (!isWhitespace(following)) {
                    // Leaves index on the '<' so that the next parseAt call reads it as a tag.
                    index = pos - 1;
                    break;
                }
                index = pos;
            }

            // The text may be empty, as it is for a lone "&foo;".
            this.kind = 0;
            this.tagName = null;
            this.text = textBuffer.toString();
        }

        return index;
    }

    /**
     * Reads a named attribute from an element tag, returning null if it isn't there.
     */
    public final String findAttribute(String name) {
        String result = null;
        if (this.text == null) {
            return null;
        } else {
            valueBuffer.delete(0, valueBuffer.length());
            attrBuffer.delete(0, attrBuffer.length());
            int index = 0;
            int limit = this.text.length();

            // States: 0 is before a name, 1 in a name, 2 in whitespace after a name, 3 after '=',
            // 4 in an unquoted value, 5 inside double quotes, and 6 a complete pair. State 6 reads
            // no character, so a pair that ends the text is checked after the loop. Single quotes
            // get no special handling.
            int state = 0;
            while (index < limit) {
                switch (state) {
                    case 0: {
                        char ch = this.text.charAt(index++);
                        if (!isWhitespace(ch)) {
                            attrBuffer.append(ch);
                            valueBuffer.delete(0, valueBuffer.length());
                            state = 1;
                        }
                        break;
                    }
                    case 1: {
                        char ch = this.text.charAt(index++);
                        if (isWhitespace(ch)) {
                            state = 2;
                        } else if (ch == '=') {
                            state = 3;
                        } else {
                            attrBuffer.append(ch);
                        }
                        break;
                    }
                    case 2: {
                        char ch = this.text.charAt(index++);
                        if (ch == '=') {
                            state = 3;
                        } else if (!isWhitespace(ch)) {
                            --index;
                            // A name with no '=' completes with an empty value, so in "hidden x=1"
                            // the name "hidden" matches with the value "".
                            state = 6;
                        }
                        break;
                    }
                    case 3: {
                        char ch = this.text.charAt(index++);
                        if (!isWhitespace(ch)) {
                            if (ch == '"') {
                                state = 5;
                            } else {
                                valueBuffer.append(ch);
                                state = 4;
                            }
                        }
                        break;
                    }
                    case 4: {
                        char ch = this.text.charAt(index++);
                        if (isWhitespace(ch)) {
                            state = 6;
                        } else {
                            valueBuffer.append(ch);
                        }
                        break;
                    }
                    case 5: {
                        char ch = this.text.charAt(index++);
                        if (ch == '"') {
                            state = 6;
                        } else {
                            valueBuffer.append(ch);
                        }
                        break;
                    }
                    case 6: {
                        if (name.length() == attrBuffer.length() && name.regionMatches(true, 0, attrBuffer.toString(), 0, name.length())) {
                            return valueBuffer.toString();
                        }

                        state = 0;
                        valueBuffer.delete(0, valueBuffer.length());
                        attrBuffer.delete(0, attrBuffer.length());
                    }
                }
            }

            // Checks the last pair. For the text x="1" fill=red and the name "fill", "x" fails in
            // state 6, then "fill" with the value "red" reaches the end in state 4 and matches
            // here. An unclosed quote still returns the value read so far.
            if (name.length() == attrBuffer.length() && startsWithIgnoreCase(name, attrBuffer.toString())) {
                result = valueBuffer.toString();
            }

            return result;
        }
    }

    public final boolean isClosing() {
        return this.closing;
    }

    @Override
    public final String toString() {
        return new StringBuilder("elt ").append(this.kind == 0 ? "TEXT" : "TAG").append(": ").append(this.text).toString();
    }
}
