package app.svg.markup;

import java.util.Vector;

/**
 * Node of the markup model, belonging to an element group.
 */
public final class ElementNode {
    public String name;
    public String content;
    public int index;
    public int order;
    public boolean hasText = false;
    public Vector children;
    public boolean closed = false;
    public int depth;
    public ElementGroup group;

    /**
     * Only group and order are set; children stays null and closed false until assigned.
     */
    public ElementNode(ElementGroup group, int order) {
        this.group = group;
        this.order = order;
    }
}
