/*
 * An IP address and port pair that the getAddress methods of the messenger client and server fill
 * in.
 */
package com.galsario.messenger;

import androidx.annotation.Keep;

import java.net.InetAddress;

@Keep
public class AddressInfo {
    public InetAddress address;
    public int port;
}
