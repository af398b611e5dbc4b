package de.bravemex.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.bravemex.android.MIDletManager;

public final class NetworkUtils
{
    /**
     * Liefert bei WLAN den Typnamen, sonst den Subtyp-Namen des aktiven Netzes, oder null ohne aktives Netz.
     */
    public static String getNetworkType() 
    {
        // MIDletManager.instance must be set before the first call.
        final ConnectivityManager cm = 
                          (ConnectivityManager)MIDletManager.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is null, not an empty string.
        return ni != null ? ni.getType() == ConnectivityManager.TYPE_WIFI
                        ? ni.getTypeName() : ni.getSubtypeName() : null;
    }
}
