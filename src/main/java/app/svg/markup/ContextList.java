/*
 * Keeps a shared free list of reusable lists, each holding parse contexts in a Vector along with a
 * depth and a count. obtain takes a list from the pool, or creates one when the pool is empty,
 * then clears its items and sets its depth. recycle pushes a list back onto the pool, so a caller
 * must stop using a list once it has recycled it.
 */
package app.svg.markup;

import java.util.Vector;

/**
 * Pooled list of parse contexts.
 */
public final class ContextList {
    /**
     * Head of the free list. Entries are linked through nextFree, and only the two synchronized
     * methods change it.
     */
    private static ContextList pool;
    public Vector items;
    private ContextList nextFree;
    public int depth = 0;
    public int count = 0;

    private static synchronized ContextList obtainFromPool() {
        ContextList list;
        if (pool != null) {
            list = pool;
            pool = list.nextFree;
        } else {
            list = new ContextList();
        }

        return list;
    }

    public static ContextList obtain(int depth) {
        ContextList list = obtainFromPool();
        // count and depth are reset because a list from the pool still carries the values of its
        // last use.
        list.count = 0;
        list.depth = 0;
        // The Vector is created once per list and emptied on each later reuse, so obtain never
        // hands out stale items.
        if (list.items == null) {
            list.items = new Vector();
        } else {
            list.items.removeAllElements();
        }

        list.depth = depth;
        return list;
    }

    public static synchronized void recycle(ContextList list) {
        list.nextFree = pool;
        pool = list;
    }

    public final void add(ParseContext context) {
        this.items.addElement(context);
    }

    public final Object get(int index) {
        return this.items.elementAt(index);
    }
}
