/*
 * Holds one named connection of a PC as semicolon-separated text fields and persists it in
 * Preferences under a key built from the owning PcEntry's name and the connection name. Field 0 is
 * the name and field 3 an enabled flag. Fields 2 and 4 are two host slots that getHost and
 * getFallbackHost sort by ServerAddress.isValidHost rather than by position. Edits go through
 * setField and updateHosts. save then writes the string and, after a rename, removes the record
 * stored under the earlier name.
 */
package de.a.a.settings;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.talrolor.text.Orderable;
import de.valleria.ConnectionManager;
import de.valleria.ServerAddress;
import de.bravemex.platform.Preferences;

public class ConnectionEntry implements Orderable {
    private static Logger log = LoggerFactory.getLogger(ConnectionEntry.class);
    private String[] fields;
    private PcEntry parent;

    /**
     * Name held before the first rename since the last save; save uses it to delete the stale
     * record, then clears it.
     */
    private String oldName = null;
    /**
     * True when built from empty input; save then refuses to overwrite an existing record with the
     * same key.
     */
    private boolean usingDefaults = false;

    public ConnectionEntry(PcEntry parent) {
        this(parent, null);
    }

    public ConnectionEntry(PcEntry parent, String s) {
        this.parent = parent;

        // Empty input becomes six empty fields, since split yields one field per semicolon.
        if (s == null || s.equals("")) {            
            s = ";;;;;;";
            usingDefaults = true;
        }
        fields = split(s);
    }

    private boolean hasField(int field) {
        return (fields[field] != null && fields[field].length() > 0);
    }

    /**
     * Returns one element per ';' and drops any text after the last one, so "a;b;c" gives [a, b]
     * and a string without ';' gives an empty array. The first pass counts separators to size the
     * array, and the second cuts the substrings.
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
        while ((j = s.indexOf(';',i)) >= 0) {
            rc[k] = s.substring(i,j);
            k++;
            i = j+1;
        }

        return rc;
    }

    /**
     * The parent name is passed in so deleteAndSave can address the record stored under a PC's
     * previous name.
     */
    private String entryKey(String parentName) {
        return "connectionEntry:" + parentName + ":" + fields[0];
    }

    /**
     * Inverse of split: each field is followed by ';', so the output parses back into the same
     * number of fields.
     */
    private String toFieldString() {
        String s = "";
        int count = fields.length;
        int i = 0;
        while (i < count) {
            s += fields[i] + ";";
            i++;
        }
        return s;
    }

    @Override
    public final int compareWith(Object entry) {
        return (this.getField(0)).compareTo(((ConnectionEntry) entry).getField(0));
    }

    public final String getField(int i) {
        return (i < fields.length) ? fields[i] : null;
    }

    public final void setField(int i, String s) {
        if (i < fields.length) {
            // Rename tracking is skipped for a defaulted entry, which has no stored record yet.
            // Only the first differing name is kept, so save deletes the key that is actually
            // stored.
            if (i == 0 && !usingDefaults) {
                if (oldName == null && !(fields[0].equals(s))) {
                    oldName = fields[0];
                }
            }
            fields[i] = s;
        }
    }

    public final void setParent(PcEntry pcEntry) {
        this.parent = pcEntry;
    }

    /**
     * Removes the record under parentName and writes this entry again under the current parent's
     * name, which moves it after a PC rename.
     */
    public final void deleteAndSave(String parentName) {
        Preferences.remove(entryKey(parentName));
        save();
    }

    public final boolean isEnabled() {
        // A record with fewer than four fields counts as disabled.
        return (fields.length > 3) ? (fields[3].equalsIgnoreCase("true")) : false;
    }

    /**
     * h is the host and fh the fallback host. Empty strings count as absent, and h is dropped
     * while ConnectionManager.isBluetooth() is true.
     */
    public final boolean updateHosts(String h, String fh) {
        //  Returns: boolean if there was a configuration change
        if (h != null && h.length() == 0) {
            h = null;
        }
        if (fh != null && fh.length() == 0) {
            fh = null;
        }

        String dsHost = !ConnectionManager.isBluetooth() ? h : null;

        String originalHost = fields[2];
        String originalFallbackHost = fields[4];

        // Slot 2 is refilled by kind: a value passing isValidHost is replaced by fh, and any other
        // value by the host. An empty slot takes the host when present, else fh.
        if (hasField(2)) {
            if (ServerAddress.isValidHost(fields[2])) {
                fields[2] = fh;
            } else {
                fields[2] = dsHost;
            }
        } else if (dsHost != null) {
            fields[2] = dsHost;
        } else {
            fields[2] = fh;
        }

        // A null result restores the old value, so absent arguments never clear a slot; with h and
        // fh both empty nothing changes and the method returns false.
        if (fields[2] == null) {
            fields[2] = originalHost;
        }

        // Slot 4 then takes the kind opposite to what slot 2 now holds.
        if (hasField(2)) {
            if (ServerAddress.isValidHost(fields[2])) {
                fields[4] = dsHost;
            } else {
                fields[4] = fh;
            }
        }

        if (fields[4] == null) {
            fields[4] = originalFallbackHost;
        }

        // move fields up if blank
        if (!hasField(2) && hasField(4)) {
            fields[2] = fields[4];
            fields[4] = "";
        }

        // Compared case-insensitively, so a change in letter case alone reports no change.
        return ((!originalHost.equalsIgnoreCase(fields[2]))
                || (!originalFallbackHost.equalsIgnoreCase(fields[4])));
    }

    public final PcEntry getParent() {
        return this.parent;
    }

    /**
     * Takes the first of slots 2 and 4 that fails isValidHost, or "" if both pass; getFallbackHost
     * mirrors this with the values that pass.
     */
    public final String getHost() {
        String s = "";
        if (!ServerAddress.isValidHost(fields[2])) {
            s = fields[2];
        } else if (!ServerAddress.isValidHost(fields[4])) {
            s = fields[4];
        }

        return s;
    }

    public final String getFallbackHost() {
        String s = "";
        if (ServerAddress.isValidHost(fields[2])) {
            s = fields[2];
        } else if (ServerAddress.isValidHost(fields[4])) {
            s = fields[4];
        }

        return s;
    }

    public final boolean hasHost() {
        return (getHost().length() > 0);
    }

    @Override
    public boolean equals(Object entry) {
        return this.getField(0).equals(((ConnectionEntry)entry).getField(0));
    }

    public final boolean hasFallbackHost() {
        return (getFallbackHost().length() > 0);
    }

    public final void clearDefaulted() {
        usingDefaults = false;
    }

    public final boolean isUsingDefaults() {
        return usingDefaults;
    }

    /**
     * Returns an error message when a defaulted entry would overwrite an existing record;
     * otherwise it writes and commits, then returns null.
     */
    public final String save() {
        String s = null;
        String key = entryKey(parent.getName());
        
        if (usingDefaults && Preferences.getString(key, null) != null) {
            s = "Connection with this name already exists for PC '" + parent.getField(1) + "'!";
        } else {
            // if oldName was set, then a rename occurred
            if (oldName != null) {
                Preferences.remove("connectionEntry:" + parent.getName() + ":" + oldName);
                oldName = null;
            }
            Preferences.putString(key, toFieldString());
            Preferences.commit();
        }
        return s;
    }

    public final void remove() {
        Preferences.remove(entryKey(parent.getName()));
    }

    public final String getName() {
        return this.getField(0);
    }

    @Override
    public String toString() {
        return this.toFieldString();
    }
}
