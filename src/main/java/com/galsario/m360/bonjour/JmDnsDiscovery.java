/*
 * Discovers AirPlay (_airplay._tcp) and RAOP (_raop._tcp) services with JmDNS and turns each
 * resolved service into a DeviceInfo or AudioServiceInfo for the base-class listener. start spawns
 * a thread that runs open, which waits under this object's monitor until any earlier session has
 * reached CLOSED, then creates JmDNS and registers both listeners. stop sets stopRequested and
 * runs close, which unregisters the listeners, closes JmDNS and sets CLOSED. The state field and
 * the notifyAll calls order open and close across threads, and stopRequested lets a stop cancel an
 * open that has not yet begun.
 */
package com.galsario.m360.bonjour;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Locale;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmDnsDiscovery extends BonjourDiscovery {

    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    private JmDNS jmdns;

    /**
     * Written by the thread calling start and stop and read by the open thread, hence volatile.
     */
    private volatile boolean stopRequested;

    public JmDnsDiscovery(Context context) {
        super(context);
    }

    @Override
    public void start(final InetAddress addr) {
        logger.trace("addr:{}", addr);

        // Cleared before the thread starts so that a stop issued earlier does not cancel this
        // open.
        stopRequested = false;
        // open may wait for an earlier close and then creates JmDNS, so it runs off the caller's
        // thread; the thread is not kept, so stop cannot join it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(addr);
            }
        }).start();
    }

    @Override
    public void stop() {
        logger.trace("");
        // The flag is set first: if open has not created JmDNS yet, close returns at once, and
        // open sees the flag after its wait and returns without creating anything.
        stopRequested = true;
        close();
    }

    /**
     * Builds a DeviceInfo from each resolved _airplay._tcp service and its TXT properties.
     */
    private ServiceListener airPlayListener = new ServiceListener() {
        @Override
        public void serviceResolved(ServiceEvent event) {
            ServiceInfo info = event.getInfo();

            DeviceInfo device = new DeviceInfo();

            device.name = info.getName();
            device.type = info.getType();
            // Uses only the first resolved address.
            device.address = info.getInetAddresses()[0];
            device.port = info.getPort();

            // These defaults are kept when the matching property is absent; mport, msport and
            // productId stay 0.
            device.deviceId = "";
            device.features = 0;
            device.auth = false;

            Enumeration<String> names = info.getPropertyNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                // Property names are matched ignoring case, and unknown names are ignored.
                if (name.equalsIgnoreCase("deviceid")) {
                    String deviceId = info.getPropertyString(name);
                    device.deviceId = deviceId.toUpperCase(Locale.US);
                } else if (name.equalsIgnoreCase("features")) {
                    try {
                        String features = info.getPropertyString(name);
                        // Parses the hex features value: for example, "0x77,0x1" loses its 0x
                        // prefix, is cut at the first comma to "77" and parses as 0x77 (119). A
                        // value that fails to parse, such as one above 0x7FFFFFFF, leaves features
                        // at 0.
                        if (features != null && features.startsWith("0x")) {
                            features = features.substring(2);
                        }
                        // A comma at index 0 is not cut, so such a value fails to parse.
                        if (features != null && features.indexOf(",") > 0) {
                            features = features.substring(0, features.indexOf(","));
                        }
                        device.features = Integer.parseInt(features, 16);
                    } catch (Exception e) {
                        logger.warn("Failed to parse property {}", e.toString());
                    }
                } else if (name.equalsIgnoreCase("pw")) {
                    device.auth = "yes".equalsIgnoreCase(info.getPropertyString(name));
                } else if (name.equalsIgnoreCase("mport")) {
                    try {
                        // Non-numeric text is logged and leaves the field at 0.
                        device.mport = Integer.valueOf(info.getPropertyString(name));
                    } catch (NumberFormatException e) {
                        logger.warn("Failed to parse property {}", e.toString());
                    }
                } else if (name.equalsIgnoreCase("msport")) {
                    try {
                        device.msport = Integer.valueOf(info.getPropertyString(name));
                    } catch (NumberFormatException e) {
                        logger.warn("Failed to parse property {}", e.toString());
                    }
                } else if (name.equalsIgnoreCase("product")) {
                    try {
                        device.productId = Integer.valueOf(info.getPropertyString(name));
                    } catch (NumberFormatException e) {
                        logger.warn("Failed to parse property {}", e.toString());
                    }
                } else if (name.equalsIgnoreCase("product_name")) {
                    device.productName = info.getPropertyString(name);
                } else if (name.equalsIgnoreCase("version")) {
                    device.version = info.getPropertyString(name);
                }
            }

            notifyDevice(device);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            // Stays null when the removed service carries no deviceid property.
            String deviceId = null;
            Enumeration<String> names = event.getInfo().getPropertyNames();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (name.equalsIgnoreCase("deviceid")) {
                    deviceId = event.getInfo().getPropertyString(name).toUpperCase(Locale.US);
                }
            }

            notifyServiceRemoved(event.getName(), event.getType(), deviceId);
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            // Asks JmDNS to resolve the new service; the result arrives in serviceResolved.
            event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
        }
    };

    /**
     * Builds an AudioServiceInfo from each resolved _raop._tcp service.
     */
    private ServiceListener raopListener = new ServiceListener() {
        @Override
        public void serviceResolved(ServiceEvent event) {
            ServiceInfo info = event.getInfo();

            AudioServiceInfo service = new AudioServiceInfo();
            service.type = info.getType();
            service.address = info.getInetAddresses()[0];
            service.port = info.getPort();
            service.auth = false;

            // The defaults of 2 channels, 48000 Hz and 16 bits hold when ch, sr or ss is missing
            // or not numeric.
            service.channel = 2;
            service.sampleRate = 48000;
            service.sampleSize = 16;

            service.codec = 0;
            service.encryption = 0;
            service.udp = false;

            String name = info.getName();

            // service name is "<device id>@<name>"
            String[] words = name.split("@", 2);
            // The split limit of 2 keeps any further '@' inside the display name; for example,
            // "A1B2C3D4E5F6@Living Room" gives name "Living Room" and deviceId
            // "A1:B2:C3:D4:E5:F6".
            service.name = words[1];
            service.deviceId = formatMacAddress(words[0]);

            Enumeration<String> names = info.getPropertyNames();
            while (names.hasMoreElements()) {
                String property = names.nextElement();
                // Each property value is fetched once and checked against every key below; the
                // keys are distinct, so at most one branch acts.
                String value = info.getPropertyString(property);
                if (property.equalsIgnoreCase("ch")) {
                    try {
                        service.channel = Integer.parseInt(value);
                    } catch (Exception e) {
                        logger.warn("Failed to parse channel {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("sr")) {
                    try {
                        service.sampleRate = Integer.parseInt(value);
                    } catch (Exception e) {
                        logger.warn("Failed to parse sampleRate {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("ss")) {
                    try {
                        service.sampleSize = Integer.parseInt(value);
                    } catch (Exception e) {
                        logger.warn("Failed to parse sampleSize {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("cn")) {
                    try {
                        // Tests for digit characters anywhere in the value; for example, cn
                        // "0,1,3" sets CODEC_0, CODEC_1 and CODEC_3, giving codec 0xB.
                        if (value.indexOf("0") != -1) {
                            service.codec |= AudioServiceInfo.CODEC_0;
                        }

                        if (value.indexOf("1") != -1) {
                            service.codec |= AudioServiceInfo.CODEC_1;
                        }

                        if (value.indexOf("2") != -1) {
                            service.codec |= AudioServiceInfo.CODEC_2;
                        }

                        if (value.indexOf("3") != -1) {
                            service.codec |= AudioServiceInfo.CODEC_3;
                        }
                    } catch (Exception e) {
                        logger.warn("Failed to parse codec {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("et")) {
                    try {
                        // Digit 2 is not checked, and the digits 3, 4 and 5 map to ENCRYPTION_2
                        // through ENCRYPTION_4, so et "0,3,5" gives 0x1 | 0x4 | 0x10 = 0x15. A
                        // multi-digit token such as "10" sets both the 0 and 1 bits.
                        if (value.indexOf("0") != -1) {
                            service.encryption |= AudioServiceInfo.ENCRYPTION_0;
                        }

                        if (value.indexOf("1") != -1) {
                            service.encryption |= AudioServiceInfo.ENCRYPTION_1;
                        }

                        if (value.indexOf("3") != -1) {
                            service.encryption |= AudioServiceInfo.ENCRYPTION_2;
                        }

                        if (value.indexOf("4") != -1) {
                            service.encryption |= AudioServiceInfo.ENCRYPTION_3;
                        }

                        if (value.indexOf("5") != -1) {
                            service.encryption |= AudioServiceInfo.ENCRYPTION_4;
                        }
                    } catch (Exception e) {
                        logger.warn("Failed to parse encryption {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("md")) {
                    try {
                        // meta starts at 0 on the new object; for example, md "0,2" gives 0x5.
                        if (value.indexOf("0") != -1) {
                            service.meta |= AudioServiceInfo.META_0;
                        }
                        if (value.indexOf("1") != -1) {
                            service.meta |= AudioServiceInfo.META_1;
                        }

                        if (value.indexOf("2") != -1) {
                            service.meta |= AudioServiceInfo.META_2;
                        }
                    } catch (Exception e) {
                        logger.warn("Failed to parse meta {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("tp")) {
                    try {
                        // Matches the whole value, so a list such as "UDP,TCP" leaves udp false.
                        service.udp = "UDP".equalsIgnoreCase(value);
                    } catch (Exception e) {
                        logger.warn("Failed to parse transport {}", e.toString());
                    }
                }

                if (property.equalsIgnoreCase("pw")) {
                    // auth is true only for "yes", ignoring case.
                    service.auth = "yes".equalsIgnoreCase(info.getPropertyString(property));
                }

            }

            notifyService(service);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            // Recovers the name and device id from the service name the same way serviceResolved
            // does.
            String mdt = event.getName();
            String[] left = mdt.split("@", 2);

            String serviceName = left[1];
            String deviceId = formatMacAddress(left[0]);

            notifyServiceRemoved(serviceName, event.getType(), deviceId);
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
        }
    };

    private void open(@Nullable InetAddress addr) {
        // The whole body runs under this object's monitor, which, together with close, also guards
        // state and jmdns.
        synchronized (this) {
            logger.trace("+");

            // wait releases the monitor so close can run, and an interrupt is logged before the
            // wait resumes. A second start without a stop leaves its thread here until close sets
            // CLOSED.
            while (state != State.CLOSED) {
                try {
                    logger.trace("Wait for last Bonjour close");
                    wait();
                } catch (InterruptedException e) {
                    logger.warn("Wait for Bonjour close interrupted {}", e.toString());
                }
            }

            // Checked after the wait so that a stop arriving in the meantime cancels this open.
            if (stopRequested) {
                logger.trace("-");
                return;
            }

            state = State.OPENING;

            logger.trace("Create JmDNS with addr:{}", addr);

            // The address text is passed as the JmDNS instance name; with a null address, both
            // arguments are null.
            String inetAddr = addr != null ? addr.getHostAddress() : null;
            try {
                jmdns = JmDNS.create(addr, inetAddr);
                jmdns.addServiceListener("_airplay._tcp.local.", airPlayListener);
                jmdns.addServiceListener("_raop._tcp.local.", raopListener);
                state = State.OPENED;

            } catch (IOException e) {
                e.printStackTrace();
                state = State.CLOSED;
            }

            // Wakes any other open thread waiting for CLOSED; after a failed create, this lets it
            // try.
            notifyAll();

            logger.trace("-");
        }
    }

    private void close() {
        synchronized (this) {
            // Returns without touching state when nothing was opened.
            if (jmdns == null) {
                return;
            }

            logger.trace("+");

            state = State.CLOSING;

            if (jmdns != null) {
                jmdns.removeServiceListener("_airplay._tcp.local.", airPlayListener);
                jmdns.removeServiceListener("_raop._tcp.local.", raopListener);

                try {
                    jmdns.close();
                    // If the JmDNS close throws, jmdns keeps its reference while state still
                    // becomes CLOSED, so the next close tries again.
                    jmdns = null;
                } catch (IOException e) {
                    logger.warn("Close Bonjour failed", e);
                }
            }

            state = State.CLOSED;
            // Wakes open threads that are waiting for the previous session to finish.
            notifyAll();

            logger.trace("-");
        }
    }

    /**
     * Starts as CLOSED so the first open does not wait; it is read and written only while holding
     * this object's monitor.
     */
    private State state = State.CLOSED;

    /**
     * OPENING and CLOSING are set and replaced inside a single synchronized block, so other
     * threads waiting on the monitor see only CLOSED or OPENED.
     */
    public enum State {
        CLOSED, OPENING, OPENED, CLOSING
    }
}
