package de.bravemex.platform;

import android.util.Log;

public final class FontManagerImpl
{
    private boolean customSizes = false;
    private int minHeight = -1;
    
    public FontManagerImpl() 
    {
        try
        {
            // A missing property selects the fallback branch and leaves custom sizes off.
            String nuiver = System.getProperty("com.nokia.mid.ui.version");
            if (nuiver != null) 
            {
                Log.i("FontManagerImpl", "Nokia UI version: " + nuiver);
                // A non-numeric version throws and is caught below, leaving customSizes false and
                // minHeight at -1.
                float ver = Float.parseFloat(nuiver);
                if (ver >= 1.2f)
                {
                    customSizes = true;
                    minHeight = c.b.b.n.a(0, 1f).c();
                }
            }
            else
            {
                Log.i("FontManagerImpl", "Nokia UI not availiable");
                minHeight = c.b.b.n.a(64, 0, 8).c();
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

    public final c.b.b.n getFont(int height, int style)
    {
        c.b.b.n f = null;
        try
        {
            // Returns null when custom sizes are unsupported or creation fails, so callers must
            // fall back.
            if (customSizes)
                f = c.b.b.n.a(style, height);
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
