/*
 * Reports whether Wi-Fi is connected, using the Context given to the constructor to reach
 * ConnectivityManager.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.net.ConnectivityManager;

public class CheckWifiConnection
{
    private Context mContext;

    public CheckWifiConnection(Context context)
    {
        this.mContext = context;
    }

    public boolean checkWIFIConnection()
    {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getNetworkInfo returns null on devices without Wi-Fi, which counts as not connected.
        final android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected =  wifi != null && wifi.isConnected();
        if(isWifiConnected)
        {
            return true;
        }

        return false;
    }
}
