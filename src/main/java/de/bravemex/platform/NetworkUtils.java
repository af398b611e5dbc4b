package de.bravemex.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils
{
    /**
     * Liefert bei WLAN den Typnamen, sonst den Subtyp-Namen des aktiven Netzes, oder null ohne aktives Netz.
     */
    public static String getNetworkType() 
    {
        // AppContext.context must be set before the first call.
        final ConnectivityManager cm = 
                          (ConnectivityManager)AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is null, not an empty string.
        return ni != null ? ni.getType() == ConnectivityManager.TYPE_WIFI
                        ? ni.getTypeName() : ni.getSubtypeName() : null;
    }
}
