/*
 * Hands out int arrays filled with a colour's ARGB value, caching one array per colour. An array
 * is rebuilt and replaces the cached one only when none exists or the cached one is shorter than
 * requested.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.bravemex.platform.Colour;
import java.util.Hashtable;

public class BackgroundCache
{
    private static Logger log = LoggerFactory.getLogger(BackgroundCache.class);

    private static Hashtable cache = new Hashtable();

    public static int[] getBackground(Colour base, int size)
    {
        int[] vals = null;

        try {
            vals = (int[]) cache.get(base);
            // The returned array can be longer than size; a cached array of 100 is returned as-is
            // for a request of 50, and the same array goes to every caller of that colour.
            if ((vals == null) || (vals.length < size)) {
                int[] filled = new int[size];

                int argb = base.getArgb();

                for (int i = 0; i < filled.length; i++) {
                    filled[i] = argb;
                }

                vals = filled;
                cache.put(base, vals);
            }
        } catch (Exception e) {
            log.error("getBackground(" + base + ", " + size + "): " + e);
        }

        return vals;
    }
}
