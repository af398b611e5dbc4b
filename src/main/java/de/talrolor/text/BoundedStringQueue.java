package de.talrolor.text;

import java.util.Vector;

/**
 * Queue of strings whose total length is bounded; the oldest entries are dropped first.
 */
public final class BoundedStringQueue {
    private int maxSize = 1048576/4; // 256K characters
    private Vector items = new Vector(10,10);
    private int totalLength = 0;

    /**
     * Drops entries from index 0 until the total fits. After prepend, the new item is therefore
     * the first to go. An item longer than maxSize on its own leaves the queue empty.
     */
    private void trimToLimit() {
        // ensure the size of the queue stays within the limit
        while (totalLength > maxSize) {
            totalLength -= ((String)items.elementAt(0)).length();
            items.removeElementAt(0);
        }
    }

    /**
     * Returns null when the queue is empty; otherwise totalLength shrinks by the removed item's
     * length.
     */
    public final String poll() {
        String item = null;
        if (!items.isEmpty()) {
            item = (String)items.elementAt(0);
            totalLength -= item.length();
            items.removeElementAt(0);
        }
        return item;
    }

    public final void append(String item) {
        items.addElement(item);
        totalLength += item.length();
        trimToLimit();
    }

    public final void prepend(String item) {
        items.insertElementAt(item,0);
        totalLength += item.length();
        trimToLimit();
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }
}
