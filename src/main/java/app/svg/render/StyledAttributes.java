/*
 * Wraps SAX attributes so that a value declared in the style attribute wins over a plain attribute
 * of the same name. The style text is parsed once, in the constructor. getString does the lookup,
 * and getColor and getFloat turn its result into numbers, giving null for anything they cannot
 * read.
 */
package app.svg.render;

import org.xml.sax.Attributes;

/**
 * Attribute lookup wrapper that resolves CSS style attributes before XML attributes.
 */
final class StyledAttributes {
    StyleParser style = null;
    Attributes attributes;

    private StyledAttributes(Attributes attrs) {
        this.attributes = attrs;
        String styleval = SvgParser.getAttributeValue("style", attrs);
        if (styleval != null) {
            this.style = new StyleParser(styleval, (byte) 0);
        }

    }

    /**
     * The marker is not read; this constructor only forwards to the private one.
     */
    StyledAttributes(Attributes attrs, byte marker) {
        this(attrs);
    }

    /**
     * Consults the parsed style first and falls back to the attribute only when the style has no
     * value for localName.
     */
    public final String getString(String localName) {
        String value = null;
        if (this.style != null) {
            value = this.style.getStyle(localName);
        }

        return value == null ? SvgParser.getAttributeValue(localName, this.attributes) : value;
    }

    public final Integer getColor(String localName) {
        Integer value = null;
        String inputStr = this.getString(localName);
        // Only the "#" hex form is read: "#ff0000" gives 0xFF0000, and "#f00" doubles each digit
        // to the same 0xFF0000. Other forms give null.
        if (inputStr != null && inputStr.startsWith("#")) {
            // Integer.parseInt rejects values above 0x7FFFFFFF, so an eight-digit "#ffffffff"
            // gives null, as does any non-hex text.
            try {
                String hex = inputStr.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                value = Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }

    public final Float getFloat(String localName) {
        Float value = null;
        String inputStr = this.getString(localName);
        if (inputStr != null) {
            // Unlike SvgParser.getFloatAttribute, this does not strip "px", so "10px" gives null.
            try {
                value = Float.parseFloat(inputStr);
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }
}
