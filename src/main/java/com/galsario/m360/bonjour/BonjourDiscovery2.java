/*
 * Discovers AirPlay (_airplay._tcp) and RAOP (_raop._tcp) services through Android's NsdManager
 * and reports them to the BonjourDiscovery base class. Found services go into a shared,
 * insertion-ordered queue keyed by lowercased service name. A handler on its own thread resolves
 * them one at a time, and the queue and the single in-flight resolveListener are guarded by the
 * queue's monitor. Each resolve ends in exactly one of three ways: success (entry removed and
 * reported), failure (retried after 5 s or dropped), or a 15 s timeout (dropped). Each of these
 * schedules the next resolve. Lost services are reported as removed and taken out of the queue.
 */
package com.galsario.m360.bonjour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Bonjour discovery using the Android NSD API.
 */
@SuppressLint("NewApi")
public class BonjourDiscovery2 extends BonjourDiscovery {

    /**
     * Message codes for EventHandler: MSG_RESOLVE_NEXT starts resolving the queue head, and
     * MSG_RESOLVE_TIMEOUT carries the NsdServiceInfo whose resolve took too long.
     */
    private static final int MSG_RESOLVE_NEXT    = 1;
    private static final int MSG_RESOLVE_TIMEOUT = 2;

    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    private NsdManager                      nsdManager;
    private NsdManager.DiscoveryListener    airPlayListener;
    private NsdManager.DiscoveryListener    raopListener;
    /**
     * Non-null exactly while a resolve is in flight, which is how EventHandler keeps to one
     * resolve at a time; it is always read and cleared under the services lock.
     */
    private NsdManager.ResolveListener      resolveListener;
    /**
     * Pending resolves keyed by service name lowercased with Locale.US, so "Den" and "den" share
     * one slot; re-putting an existing key replaces the value but keeps its queue position.
     */
    private LinkedHashMap<String, NsdServiceInfo> services;

    private volatile Handler                handler;

    public BonjourDiscovery2(Context context) {
        super(context);

        logger.trace("");

        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        services = new LinkedHashMap<>();

        // Queue handling runs on this dedicated looper, so NSD callbacks and callers only post
        // messages and never resolve inline.
        HandlerThread thread = new HandlerThread("BonjourHandler");
        thread.start();
        handler = new EventHandler(thread.getLooper());
    }

    @Override
    public void stop() {
        logger.trace("");

        // Clearing each field lets start register a fresh listener later; if the first stop call
        // throws, the second is skipped and airPlayListener stays set.
        try {
            if (airPlayListener != null) {
                nsdManager.stopServiceDiscovery(airPlayListener);
                airPlayListener = null;
            }

            if (raopListener != null) {
                nsdManager.stopServiceDiscovery(raopListener);
                raopListener = null;
            }
        } catch (IllegalArgumentException e) {
            logger.error("Failed to stop discovery", e);
        }
    }

    @Override
    public void start(final InetAddress addr) {
        logger.trace("addr:{}", addr);

        // Each type is registered only while its field is null, so repeated calls do not start
        // duplicate discovery; addr is only logged here.
        try {
            if (airPlayListener == null) {
                airPlayListener = new AirPlayDiscoveryListener();
                nsdManager.discoverServices("_airplay._tcp", NsdManager.PROTOCOL_DNS_SD, airPlayListener);
            }

            if (raopListener == null) {
                raopListener = new RaopDiscoveryListener();
                nsdManager.discoverServices("_raop._tcp", NsdManager.PROTOCOL_DNS_SD, raopListener);
            }
        } catch (IllegalArgumentException e) {
            logger.error("Failed to start discovery", e);
        }
    }

    private class AirPlayDiscoveryListener implements NsdManager.DiscoveryListener {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            // The outer listener field keeps pointing at this instance, so start will not retry
            // until stop clears it.
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                logger.error("Failed to stop discovery", e);
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                logger.error("Failed to stop discovery", e);
            }
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {}

        @Override
        public void onDiscoveryStopped(String serviceType) {}

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);
            addService(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);

            // deviceId stays null when the TXT record has no deviceid entry; otherwise it is
            // uppercased with Locale.US before being reported.
            String deviceId = null;
            byte[] deviceIdBytes = serviceInfo.getAttributes().get("deviceid");
            if (deviceIdBytes != null) {
                try {
                    deviceId = new String(deviceIdBytes, "UTF-8").toUpperCase(Locale.US);
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            notifyServiceRemoved(serviceInfo.getServiceName(), serviceInfo.getServiceType(), deviceId);
            // Dropping the queued entry also stops a later onServiceResolved for it from
            // notifying, since that notify needs the entry to still be present.
            removeService(serviceInfo);
        }
    }

    private class RaopDiscoveryListener implements NsdManager.DiscoveryListener {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                logger.error("Failed to stop discovery", e);
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            try {
                nsdManager.stopServiceDiscovery(this);
            } catch (IllegalArgumentException e) {
                logger.error("Failed to stop discovery", e);
            }
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {}

        @Override
        public void onDiscoveryStopped(String serviceType) {}

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);
            addService(serviceInfo);

        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);
            // RAOP names look like "AABBCC@Den": part 0 goes through formatMacAddress as the
            // device id and part 1 is the display name; a name without '@' is only dequeued, not
            // reported.
            String[]    nameParts   = serviceInfo.getServiceName().split("@", 2);
            if (nameParts.length > 1) {
                String      name        = nameParts[1];
                String      deviceId    = formatMacAddress(nameParts[0]);
                notifyServiceRemoved(name, serviceInfo.getServiceType(), deviceId);
            }
            removeService(serviceInfo);
        }
    }

    /**
     * Queues the service for resolving and wakes the handler only if no MSG_RESOLVE_NEXT is
     * pending; extra wakeups are harmless because the handler also checks resolveListener.
     */
    private void addService(NsdServiceInfo serviceInfo) {
        logger.trace("info:<{}>", serviceInfo);
        synchronized (services) {
            services.put(serviceInfo.getServiceName().toLowerCase(Locale.US), serviceInfo);
            // The check and send stay inside the lock, so a concurrent caller cannot see "no
            // message" between them.
            if (!handler.hasMessages(MSG_RESOLVE_NEXT)) {
                handler.sendEmptyMessage(MSG_RESOLVE_NEXT);
            }
        }
    }

    private void removeService(NsdServiceInfo serviceInfo) {
        logger.trace("info:<{}>", serviceInfo);
        synchronized (services) {
            services.remove(serviceInfo.getServiceName().toLowerCase(Locale.US));
        }
    }

    private class AirPlayResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            logger.trace("serviceInfo:<{}> errorCode:{} this:{}", serviceInfo, errorCode, this);
            synchronized (services) {
                if (resolveListener != this) {
                    return;
                }
                resolveListener = null;
            }

            // A busy or over-limit error keeps the entry at the queue head, so the same service is
            // retried after 5000 ms; any other error drops it and moves on at once.
            int delay = 0;
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE || errorCode == NsdManager.FAILURE_MAX_LIMIT) {
                // Already active or too many requests:
                // try resolving the same info again later
                delay = 5000;
            } else {
                removeService(serviceInfo);
            }

            // Clearing both message kinds first leaves exactly one pending MSG_RESOLVE_NEXT with
            // the chosen delay, and cancels this resolve's timeout.
            handler.removeMessages(MSG_RESOLVE_TIMEOUT);
            handler.removeMessages(MSG_RESOLVE_NEXT);
            handler.sendEmptyMessageDelayed(MSG_RESOLVE_NEXT, delay);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);
            DeviceInfo deviceInfo  = new DeviceInfo();

            deviceInfo.name         = serviceInfo.getServiceName();
            deviceInfo.type         = serviceInfo.getServiceType();
            deviceInfo.address      = serviceInfo.getHost();
            deviceInfo.port         = serviceInfo.getPort();
            // These defaults stand when a TXT key is absent; mport, msport and productId keep
            // whatever DeviceInfo sets when absent or non-numeric.
            deviceInfo.deviceId     = "";
            deviceInfo.auth         = false;
            deviceInfo.features     = 0;

            Map<String, byte[]> attributes = serviceInfo.getAttributes();
            byte[] attrBytes = attributes.get("deviceid");
            if (attrBytes != null) {
                try {
                    deviceInfo.deviceId = new String(attrBytes, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("pw");
            if (attrBytes != null) {
                try {
                    // Only "yes" in any case sets auth, so "YES" gives true and "no" or "1" give
                    // false.
                    deviceInfo.auth = "yes".equalsIgnoreCase(new String(attrBytes, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("mport");
            if (attrBytes != null) {
                try {
                    deviceInfo.mport=Integer.valueOf(new String(attrBytes, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                } catch (NumberFormatException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("msport");
            if (attrBytes != null) {
                try {
                    deviceInfo.msport=Integer.valueOf(new String(attrBytes, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                } catch (NumberFormatException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("product");
            if (attrBytes != null) {
                try {
                    deviceInfo.productId=Integer.valueOf(new String(attrBytes, "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                } catch (NumberFormatException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("product_name");
            if (attrBytes != null) {
                try {
                    deviceInfo.productName = new String(attrBytes, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("version");
            if (attrBytes != null) {
                try {
                    deviceInfo.version = new String(attrBytes, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }
            }
            attrBytes = attributes.get("features");
            if (attrBytes != null) {
                try {
                    String sFeatures = new String(attrBytes, "UTF-8");
                    // Example: "0x77,0x1" becomes "77,0x1", is cut at the comma to "77", and
                    // parses as hex to 119; other prefixes such as "0X" stay, fail parsing, and
                    // leave features at 0.
                    if (sFeatures.startsWith("0x")) {
                        sFeatures = sFeatures.substring(2);
                    }

                    // For case there is extra data after features: xxx,xxx. Get rid of the rest.
                    if (sFeatures!=null && sFeatures.indexOf(",")>0) {
                        sFeatures=sFeatures.substring(0,sFeatures.indexOf(","));
                    }
                    // Values of 0x80000000 and above exceed int range, so parseInt throws
                    // NumberFormatException here and features stays 0.
                    deviceInfo.features = Integer.parseInt(sFeatures, 16);
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                } catch (NumberFormatException ignored) {
                    ignored.printStackTrace();
                }
            }

            synchronized (services){
                if (resolveListener != this) {
                    return;
                }
                resolveListener = null;
                // Reports only if the entry is still queued; one removed meanwhile by loss or
                // timeout is not reported.
                if (services.remove(serviceInfo.getServiceName().toLowerCase(Locale.US)) != null) {
                    notifyDevice(deviceInfo);
                }
            }

            // The timeout for this resolve is no longer needed; the next resolve is then started
            // unless one is already scheduled.
            handler.removeMessages(MSG_RESOLVE_TIMEOUT);
            if (!handler.hasMessages(MSG_RESOLVE_NEXT)) {
                handler.sendEmptyMessage(MSG_RESOLVE_NEXT);
            }
        }
    }

    private class RaopResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            logger.trace("serviceInfo:<{}> errorCode:{} this:{}", serviceInfo, errorCode, this);
            synchronized (services) {
                if (resolveListener != this) {
                    return;
                }
                resolveListener = null;
            }

            int delay = 0;
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE || errorCode == NsdManager.FAILURE_MAX_LIMIT) {
                // Already active or too many requests:
                // try resolving the same info again later
                delay = 5000;
            } else {
                removeService(serviceInfo);
            }

            handler.removeMessages(MSG_RESOLVE_TIMEOUT);
            handler.removeMessages(MSG_RESOLVE_NEXT);
            handler.sendEmptyMessageDelayed(MSG_RESOLVE_NEXT, delay);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            logger.trace("serviceInfo:<{}>", serviceInfo);

            AudioServiceInfo audioInfo = new AudioServiceInfo();
            audioInfo.type = serviceInfo.getServiceType();
            audioInfo.address = serviceInfo.getHost();
            audioInfo.port = serviceInfo.getPort();
            audioInfo.auth = false;

            // Same "id@name" split as onServiceLost; without '@' the name and deviceId stay unset
            // and nothing is reported below.
            String[] nameParts = serviceInfo.getServiceName().split("@", 2);
            boolean hasNameParts = nameParts.length > 1;
            if (hasNameParts) {
                audioInfo.name = nameParts[1];
                audioInfo.deviceId = formatMacAddress(nameParts[0]);
            }

            synchronized (services) {
                if (resolveListener != this) {
                    return;
                }
                resolveListener = null;
                // The entry is removed even when hasNameParts is false, so a name without '@' is
                // dropped from the queue rather than resolved again.
                if (services.remove(serviceInfo.getServiceName().toLowerCase(Locale.US)) != null && hasNameParts) {
                    notifyService(audioInfo);
                }
            }

            handler.removeMessages(MSG_RESOLVE_TIMEOUT);
            if (!handler.hasMessages(MSG_RESOLVE_NEXT)) {
                handler.sendEmptyMessage(MSG_RESOLVE_NEXT);
            }
        }
    }

    private final class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RESOLVE_NEXT:
                    synchronized (services) {
                        // Does nothing while a resolve is in flight or the queue is empty; the
                        // finishing callback or addService posts the next MSG_RESOLVE_NEXT.
                        if (resolveListener == null && !services.isEmpty()) {
                            // Get next service info to resolve
                            try {
                                // Takes the oldest entry without removing it; it stays queued
                                // until a callback or the timeout removes it, which lets a 5 s
                                // retry pick the same info again.
                                NsdServiceInfo nextInfo = services.values().iterator().next();
                                if (nextInfo != null) {
                                    logger.debug("Resolving info:<{}>", nextInfo);
                                    // A service type containing "raop" picks RaopResolveListener,
                                    // and any other type picks AirPlayResolveListener.
                                    boolean rrop = nextInfo.getServiceType().toLowerCase(Locale.US).contains("raop");
                                    resolveListener = rrop ? new RaopResolveListener() : new AirPlayResolveListener();
                                    nsdManager.resolveService(nextInfo, resolveListener);
                                    // If no callback arrives within 15000 ms, MSG_RESOLVE_TIMEOUT
                                    // drops this entry; both resolve callbacks cancel the message
                                    // when they fire.
                                    sendMessageDelayed(obtainMessage(MSG_RESOLVE_TIMEOUT, nextInfo), 15000);
                                }
                            } catch (Exception e) {
                                logger.warn("Failed to get resolve item", e);
                            }
                        }
                    }

                    break;

                case MSG_RESOLVE_TIMEOUT:
                    synchronized( services) {
                        logger.debug("Resolve timeout and try next");
                        // Clearing the listener unblocks the queue; a late callback from the
                        // abandoned resolve finds its entry gone and does not report it.
                        resolveListener = null;
                        services.remove(((NsdServiceInfo) msg.obj).getServiceName().toLowerCase(Locale.US));
                        sendEmptyMessage(MSG_RESOLVE_NEXT);
                    }
                    break;

                default:
                    // Only the two codes above are ever sent by this class, so reaching this
                    // branch means an unexpected message.
                    logger.warn("Unsupported event what:{} arg1:{} arg2:{}", msg.what, msg.arg1, msg.arg2);
                    break;
            }
        }
    }

}
