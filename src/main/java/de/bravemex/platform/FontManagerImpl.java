/*
 * Checks once, at construction, whether the device's UI version allows fonts of any pixel height,
 * and records a minimum font height. That minimum is the height of a size-1 custom font when the
 * reported version is 1.2 or higher, or the height of the native font for size argument 8 when no
 * version is reported.
 */
package de.bravemex.platform;

import android.util.Log;

import app.dialog.Font;

public final class FontManagerImpl
{
    private boolean customSizes = false;
    /**
     * Stays -1 when a version below 1.2 is reported, or when the check throws, for example on a
     * non-numeric version.
     */
    private int minHeight = -1;
    
    public FontManagerImpl() 
    {
        try
        {
            String nuiver = System.getProperty("com.nokia.mid.ui.version");
            if (nuiver != null) 
            {
                Log.i("FontManagerImpl", "Nokia UI version: " + nuiver);
                float ver = Float.parseFloat(nuiver);
                if (ver >= 1.2f)
                {
                    customSizes = true;
                    minHeight = Font.createFont(0, 1f).getHeight();
                }
            }
            else
            {
                Log.i("FontManagerImpl", "Nokia UI not availiable");
                minHeight = Font.getFont(64, 0, 8).getHeight();
            }
        } catch (Exception e)
        {
            // Fehler hier sollen die Erzeugung nicht abbrechen
            Log.e("FontManagerImpl", "<static init>: ", e);
        }
        if (customSizes)
            Log.i("FontManagerImpl", "Custom font sizes supported");
        else
            Log.i("FontManagerImpl", "Custom font sizes not supported");
        Log.i("FontManagerImpl", "Min font height: " + minHeight);
    }

    /**
     * Returns null whenever custom sizes are unsupported or font creation fails, so callers must
     * supply their own fallback.
     */
    public final Font getFont(int height, int style)
    {
        Font f = null;
        try
        {
            if (customSizes)
                f = Font.createFont(style, height);
        } catch (Exception e)
        {
            Log.e("FontManagerImpl","getFont(" + height + ", " + style + "): ", e);
        }
        return f;
    }
    
    public final boolean isCustomSizes()
    {
        return customSizes;
    }

    public final int getMinHeight()
    {
        return minHeight;
    }
}
