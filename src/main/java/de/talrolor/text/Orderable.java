package de.talrolor.text;

/**
 * Object that can be compared with another one for sorting by {@link Sorter}
 */
public interface Orderable {
    /**
     * compares this object with another one
     * @param other other object to compare with this
     * @return a value &lt;= 0 if this object goes before other, else a positive value
     */
    public int compareWith(Object other);
}
