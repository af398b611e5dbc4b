/*
 * Caps a Hashtable at 100 entries by keeping its keys in a Vector in the order they were last put.
 * put moves a re-put key to the end and, when a new key arrives at full size, evicts the key at
 * the front; clear and remove keep the Vector in step.
 */
package de.talrolor.text;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable holding at most 100 entries; the oldest key is evicted first.
 */
public class BoundedCache extends Hashtable {
    private static Logger log = LoggerFactory.getLogger(BoundedCache.class);

    private int maxSize = 100;
    private Vector insertionOrder = new Vector(100);

    public BoundedCache() {
        super(100);
    }

    public void clear() {
        super.clear();
        insertionOrder.removeAllElements();
    }

    public Object put(Object key, Object value) {
        Object result = null;
        if (containsKey(key)) {
            insertionOrder.removeElement(key); // move entry to end
        } else {
            // Only a new key can grow the table, so eviction happens only then; e.g. at 100
            // entries, a new key first drops the oldest one.
            if (size() == maxSize) {
                // keep the size of the cache stable
                Object oldKey = insertionOrder.firstElement();
                insertionOrder.removeElementAt(0);
                remove(oldKey);
            }
        }

        try {
            result = super.put(key,value);
            insertionOrder.addElement(key);
        } catch (Exception e) {
            log.warn("put(..): ", e);
        }
        return result;
    }

    public Object remove(Object key) {
        insertionOrder.removeElement(key);
        return super.remove(key);
    }
}
