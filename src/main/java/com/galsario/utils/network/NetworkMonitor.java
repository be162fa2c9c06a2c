package com.galsario.utils.network;

import java.net.InetAddress;
import java.util.List;
import java.util.Observable;

/**
 * Watches the device's networks and tells its observers whenever they change.
 */
public abstract class NetworkMonitor extends Observable {

    /** A connected network: its type (WIFI, ETHERNET, ...) and one of its addresses. */
    public static class NetworkInfo {
        public final String type;
        public final InetAddress address;

        public NetworkInfo(String type, InetAddress address) {
            this.type = type;
            this.address = address;
        }
    }

    public abstract void start();

    public abstract void stop();

    /** The connected networks, one entry per address; empty when there is none. */
    public abstract List<NetworkInfo> getNetworks();
}
