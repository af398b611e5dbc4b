/*
 * Holds one attribute's name and value, plus a used flag that starts false and is left for callers
 * to set.
 */
package app.svg.markup;

/**
 * Parsed attribute name-value pair.
 */
public final class Attribute {
    public boolean used = false;
    public String name;
    public String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
