package com.galsario.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link NetworkMonitor} over ConnectivityManager: the networks are those it reports with their
 * link addresses, and a network callback tells the observers of each change.
 */
public class NetworkMonitorImpl extends NetworkMonitor {
    private final ConnectivityManager connectivityManager;
    private boolean started;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            changed();
        }

        @Override
        public void onLost(Network network) {
            changed();
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            changed();
        }
    };

    public NetworkMonitorImpl(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }

    @Override
    public synchronized void start() {
        if (!started) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            started = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            connectivityManager.unregisterNetworkCallback(callback);
            started = false;
        }
    }

    private static String typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return null;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "CELLULAR";
        }
        return "OTHER";
    }

    @Override
    public List<NetworkInfo> getNetworks() {
        List<NetworkInfo> networks = new ArrayList<>();
        for (Network network : connectivityManager.getAllNetworks()) {
            LinkProperties properties = connectivityManager.getLinkProperties(network);
            if (properties == null) {
                continue;
            }
            String type = typeOf(connectivityManager.getNetworkCapabilities(network));
            for (LinkAddress address : properties.getLinkAddresses()) {
                networks.add(new NetworkInfo(type, address.getAddress()));
            }
        }
        return networks;
    }
}
