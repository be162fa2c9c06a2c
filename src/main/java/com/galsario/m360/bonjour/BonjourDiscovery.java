/*
 * Shared base for mDNS discovery back ends. Subclasses implement start and stop and report results
 * through notifyDevice, notifyService and notifyServiceRemoved, which hand them to a single
 * registered Listener. DeviceInfo and AudioServiceInfo are plain public-field records that a
 * subclass fills in from resolved services. formatMacAddress normalises device ids taken from
 * service names.
 */
package com.galsario.m360.bonjour;

import android.content.Context;

import java.net.InetAddress;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BonjourDiscovery {

    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    /**
     * Holds one listener; setListener replaces any earlier one, and null turns notifications off.
     */
    private Listener listener;

    /**
     * Callbacks run synchronously on the thread that calls the matching notify method.
     */
    public interface Listener {
        void onDeviceFound(DeviceInfo device);
        void onServiceFound(AudioServiceInfo service);
        void onServiceRemoved(String name, String type, String deviceId);
    }

    public BonjourDiscovery(Context context) {
    }

    public abstract void start(InetAddress addr);
    public abstract void stop();

    /**
     * Each notify method skips a null listener and logs any exception the listener throws, so that
     * exception does not propagate into the caller.
     */
    public void notifyDevice(DeviceInfo device) {
        try {
            if (listener != null) {
                listener.onDeviceFound(device);
            }
        } catch (Exception e) {
            logger.error("Failed to notify listener\n", e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void notifyService(AudioServiceInfo service) {
        try {
            if (listener != null) {
                listener.onServiceFound(service);
            }
        } catch (Exception e) {
            logger.error("Failed to notify listener\n", e);
        }
    }

    public void notifyServiceRemoved(String name, String type, String deviceId) {
        try {
            if (listener != null) {
                listener.onServiceRemoved(name, type, deviceId);
            }
        } catch (Exception e) {
            logger.error("Failed to notify listener\n", e);
        }
    }

    /**
     * Adds colons and uppercases only a 12-character string with no colons; for example,
     * "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6". Null, other lengths and strings already
     * containing ':' come back unchanged and are not uppercased.
     */
    public String formatMacAddress(String macAddress) {
        if (macAddress != null) {
            if (macAddress.length() == 12) {
                if (macAddress.indexOf(':') == -1) {
                    macAddress = String.format(Locale.US, "%s:%s:%s:%s:%s:%s",
                            macAddress.substring(0, 2),
                            macAddress.substring(2, 4),
                            macAddress.substring(4, 6),
                            macAddress.substring(6, 8),
                            macAddress.substring(8, 10),
                            macAddress.substring(10, 12)
                    ).toUpperCase(Locale.US);
                }
            }

        }
        return macAddress;
    }

    /**
     * Fields are filled by the discovery subclass; unset numeric fields stay 0 and unset strings
     * stay null.
     */
    public static class DeviceInfo {
        // resolved _airplay._tcp service
        public String name;
        public String type;

        public InetAddress address;
        public int port;

        /**
         * Values of the mport and msport TXT properties, left at 0 when absent.
         */
        public int mport;
        public int msport;

        public String version;
        public int productId;
        public String productName;

        public String deviceId;

        /**
         * Bit set parsed from the hex features property; each FLAG_ constant names a single bit by
         * its decimal value.
         */
        public int features;
        public static final int FLAG_1 = 0x1;
        public static final int FLAG_2 = 0x2;
        public static final int FLAG_4 = 0x4;
        public static final int FLAG_8 = 0x8;
        public static final int FLAG_16 = 0x10;
        public static final int FLAG_32 = 0x20;

        public static final int FLAG_128 = 0x80;
        public static final int FLAG_256 = 0x100;
        public static final int FLAG_512 = 0x200;

        public static final int FLAG_2048 = 0x800;

        public static final int FLAG_4096 = 0x1000;
        public static final int FLAG_8192 = 0x2000;

        /**
         * True when the pw property is "yes".
         */
        public boolean auth;

        @Override
        public String toString() {
            // Dereferences address, so it expects address to be set.
            return new StringBuffer()
                    .append("<")
                    .append(Integer.toHexString(hashCode()))
                    .append(" name:" + name)
                    .append(" type:" + type)
                    .append(" address:" + address.getHostAddress())
                    .append(" port:" + port)
                    .append(" mport:" + mport)
                    .append(" msport:" + msport)
                    .append(" deviceId:" + deviceId)
                    .append(" features:0x" + Integer.toHexString(features))
                    .append(" productId:" + productId)
                    .append(" productName:" + productName)
                    .append(" auth:" + auth)
                    .append(">")
                    .toString();
        }
    }

    /**
     * Filled from a resolved service whose name has the form device id, '@', display name.
     */
    public static class AudioServiceInfo {
        // resolved _raop._tcp service
        public String name;
        public String type;

        public InetAddress address;
        public int port;

        public String deviceId;

        /**
         * Channel count, sample rate and sample size come from the ch, sr and ss properties.
         */
        public int channel;
        public int sampleRate;
        public int sampleSize;

        /**
         * Bit set in which each CODEC_n bit marks a digit found in the cn property.
         */
        public int codec;
        public static final int CODEC_0 = 0x1;
        public static final int CODEC_1 = 0x2;
        public static final int CODEC_2 = 0x4;
        public static final int CODEC_3 = 0x8;

        /**
         * Bit set for the et property; JmDnsDiscovery maps the digits 0, 1, 3, 4 and 5, in that
         * order, onto ENCRYPTION_0 through ENCRYPTION_4.
         */
        public int encryption;
        public static final int ENCRYPTION_0 = 0x1;
        public static final int ENCRYPTION_1 = 0x2;
        public static final int ENCRYPTION_2 = 0x4;
        public static final int ENCRYPTION_3 = 0x8;
        public static final int ENCRYPTION_4 = 0x10;

        /**
         * Bit set in which META_n marks digit n in the md property.
         */
        public int meta;
        public static final int META_0 = 0x1;
        public static final int META_1 = 0x2;
        public static final int META_2 = 0x4;

        /**
         * True only when tp equals UDP, ignoring case.
         */
        public boolean udp;

        public boolean auth;

        @Override
        public String toString() {
            return new StringBuffer()
                    .append("<")
                    .append(Integer.toHexString(hashCode()))
                    .append(" name:" + name)
                    .append(" type:" + type)
                    .append(" address:" + address.getHostAddress())
                    .append(" port:" + port)
                    .append(" deviceId:" + deviceId)
                    .append(" sampleRate:" + sampleRate)
                    .append(" sampleSize:" + sampleSize)
                    .append(" encryption:" + encryption)
                    .append(" channel:" + channel)
                    .append(" codec:" + codec)
                    .append(" meta:" + meta)
                    .append(" udp:" + udp)
                    .append(" auth:" + auth)
                    .append(">")
                    .toString();
        }
    }

}
