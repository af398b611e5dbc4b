/*
 * Names a group of element nodes, holds a state number that starts at zero, and keeps its nodes in
 * a Vector in the order addEntry appends them.
 */
package app.svg.markup;

import java.util.Vector;

/**
 * Ordered group of element nodes.
 */
public final class ElementGroup {
    public String name;
    public int state = 0;
    public Vector children = new Vector();

    public final void addEntry(ElementNode element) {
        this.children.addElement(element);
    }
}
