/*
 * Represents one PC as semicolon-separated fields, with 0 the name, 1 the address and 3 the name
 * of the selected connection. It is stored under "pcEntry:<name>" in Preferences together with its
 * ConnectionEntry children. Building it with a non-null SettingsScreen loads every connection
 * record keyed by this PC's name, sorts them with Sorter and picks the selected one. save and
 * delete cascade to the children, because their keys embed the PC name, so a rename has to be
 * saved through this class to move them.
 */
package de.a.a.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.talrolor.text.Orderable;
import de.talrolor.text.Sorter;
import de.bravemex.platform.Preferences;

import java.util.Random;
import java.util.Vector;

public class PcEntry implements Orderable {

    private static Logger log = LoggerFactory.getLogger(PcEntry.class);
    private String oldName = null;
    private String[] fields;

    private boolean usingDefaults = false;

    private Vector entries;
    private ConnectionEntry selected;

    /**
     * Only tested for null: a null parent skips loading connections from Preferences; copy passes
     * it on.
     */
    SettingsScreen parent;

    /** Creates a new instance of PcEntry  */
    public PcEntry(SettingsScreen parent) {
        this(parent, null);
    }

    public PcEntry(SettingsScreen parent, String s) {

        this.parent = parent;

        // Empty input gets a random placeholder name and five fields; an empty name in supplied
        // text is replaced the same way.
        if (s == null || s.equals("")) {
            Random r = new Random();
            s = PcEntry.generateName() + ";;;;;";
            usingDefaults = true;
        }

        this.fields = split(s);

        if (this.fields[0] == null || this.fields[0].equals("")) {
            usingDefaults = true;
            new Random();
            this.fields[0] = PcEntry.generateName();
        }

        this.entries = new Vector();

        if (parent != null) {
            // Each value under this prefix is one connection of this PC, and ConnectionEntry
            // parses its record string.
            Vector dto = Preferences.getValuesWithPrefix("connectionEntry:" + this.getField(0) + ":");

            for (int i = 0; i < dto.size(); ++i) {
                ConnectionEntry dte = new ConnectionEntry(this, (String) dto.elementAt(i));
                addEntry(dte);

                // fields[3] stores the selected connection's name; without a match, the first
                // entry after sorting is selected.
                if (dte.getName().equals(fields[3])) {
                    selected = dte;
                }
            }

            sortEntries();

            if ((selected == null) && !entries.isEmpty()) {
                selected = (ConnectionEntry) (entries.firstElement());
            }
        }
    }

    /**
     * Same parsing as ConnectionEntry.split: one field per ';', with any text after the last one
     * dropped.
     */
    private static String[] split(String s) {
        String[] rc;
        int i = 0;
        int n = 0;

        // count 
        while ((i = s.indexOf(';', i)) >= 0) {
            i++;
            n++;
        }

        rc = new String[n];

        // convert
        int j = 0;
        int k = 0;
        i = 0;
        while ((j = s.indexOf(';', i)) >= 0) {
            rc[k] = s.substring(i, j);
            k++;
            i = j + 1;
        }

        return rc;
    }

    /**
     * Placeholder is "name_not_set#" plus a random int, which may be negative.
     */
    private static String generateName() {
        Random r = new Random();
        return "name_not_set#" + r.nextInt();
    }

    private String serialize() {
        String s = "";
        int count = fields.length;
        int i = 0;
        while (i < count) {
            s += fields[i] + ";";
            i++;
        }
        return s;
    }

    private String storageKey() {
        return "pcEntry:" + fields[0];
    }

    private void sortEntries() {
        entries = Sorter.sort(entries);
    }

    @Override
    public final int compareWith(Object entry) {
        // PCs order by address (field 1), not by name.
        return (this.getField(1)).compareTo(((PcEntry) entry).getField(1));
    }

    /**
     * Returns the first entry whose host equals host or whose fallback host equals fallbackHost,
     * or null. The hasHost and hasFallbackHost checks keep empty values from matching.
     */
    public final ConnectionEntry findEntry(String host, String fallbackHost) {
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ConnectionEntry de = (ConnectionEntry) entries.elementAt(i);
                if ((de.hasHost() && de.getHost().equals(host))
                        || (de.hasFallbackHost() && de.getFallbackHost().equals(fallbackHost))) {
                    return de;
                }
            }
        }
        return null;
    }

    public final String getField(int i) {
        return (i < fields.length) ? fields[i] : null;
    }

    public final Vector getEntries() {
        return entries;
    }

    public final void setField(int i, String s) {
        if (i < fields.length) {
            // Only the first rename since the last save is remembered, so a chain of renames still
            // deletes the key actually stored.
            if (i == 0 && oldName == null && !(fields[0].equals(s))) {
                oldName = fields[0];
            }
            fields[i] = s;
        }
    }

    /**
     * Resorts after every insertion, so entries stays in Sorter order.
     */
    public final void addEntry(ConnectionEntry e) {
        entries.addElement(e);
        sortEntries();
    }

    /**
     * Also deletes the stored record, and only the first match is removed. When the removed entry
     * was selected, selection moves to the first remaining entry, or to null if none remain.
     */
    public final void removeEntry(String name) {
        log.log("removeConnectionEntry('" + name + "')");
        for (int i = 0; i < entries.size(); ++i) {
            ConnectionEntry dte = (ConnectionEntry) (entries.elementAt(i));
            if (dte.getName().equals(name)) {
                dte.remove();
                entries.removeElementAt(i);
                if (dte == selected) {
                    if (entries.size() > 0) {
                        selected = (ConnectionEntry) (entries.firstElement());
                    } else {
                        selected = null;
                    }
                }
                log.log("removed connection entry " + dte);
                break;
            }
        }
    }

    public final void setUsingDefaults(boolean usingDefaults) {
        this.usingDefaults = usingDefaults;
    }

    public final ConnectionEntry getSelected() {
        return selected;
    }

    /**
     * Keeps fields[3] in step so the choice survives save and reload.
     */
    public final void setSelected(ConnectionEntry e) {
        this.selected = e;

        if (e != null) {
            fields[3] = e.getName();
        } else {
            fields[3] = "";
        }
    }

    /**
     * An unknown name leaves the selection unchanged.
     */
    public final void selectEntry(String s) {
        ConnectionEntry e = null;
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ConnectionEntry de = (ConnectionEntry) entries.elementAt(i);

                if (de.getName().equals(s)) {
                    e = de;
                    break;
                }
            }
        }

        if (e != null) {
            this.setSelected(e);
        }
    }

    public final boolean isUsingDefaults() {
        return usingDefaults;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * On rename, the old PC record is removed and each connection moves from its old key to one
     * under the new name, each through its own write and commit, before this record is written.
     * Returns an error message instead when a defaulted PC would overwrite an existing record,
     * else null.
     */
    public final String save() {
        String s = null;

        String key = storageKey();

        if (usingDefaults && Preferences.getString(key, null) != null) {
            s = "PC with name '" + fields[0] + "' already exists!";
        } else {
            // if oldName was set, then a rename occurred
            if (oldName != null) {
                Preferences.remove("pcEntry:" + oldName);
               
                for (int i = 0; i < entries.size(); i++) {
                    ((ConnectionEntry) entries.elementAt(i)).deleteAndSave(oldName);
                }
               
                oldName = null;
            }
            Preferences.putString(key, serialize());
            Preferences.commit();
        }
        return s;
    }

    /**
     * Removes the children's records first, then this PC's own record.
     */
    public final void delete() {
        for (int i = 0; i < entries.size(); i++) {
            ((ConnectionEntry) entries.elementAt(i)).remove();
        }
        Preferences.remove(storageKey());
    }

    public final String getName() {
        return this.getField(0);
    }

    public final String getAddress() {
        return this.getField(1);
    }

    /**
     * Rebuilds from the serialized fields, so with a non-null parent the children are reloaded
     * from Preferences rather than shared. Unsaved connection changes are therefore not carried
     * over, and oldName starts out null.
     */
    public final PcEntry copy() {
        return new PcEntry(this.parent, this.serialize());
    }

    @Override
    public String toString() {
        return this.serialize();
    }
}
