/*
 * Stand-in for the screen receiver device that both apps share the screen with (README, "Stand-ins").
 * A device is not rebuilt here: this plain program listens on 127.0.0.1 only and answers what the
 * project's code sends, keeping the state it is sent:
 *  - probe port (47000): the engine's HTTP POST /probe (DeviceProbe) and the message-channel probe;
 *  - message channel (7200 plain, 7201 TLS): MessageChannel;
 *  - mirroring (7100): MirrorServer;
 *  - canvas service (58887, WebSocket over TLS): CanvasService;
 *  - mDNS `_airplay._tcp.local.` on the loopback address when asked (--mdns).
 * Start: mvn -q -pl stubs/receiver compile exec:java -Dexec.args="--name Room --code 1234"
 * In-process: ReceiverStandIn.start(options) ... stop(); ports given as 0 are picked free.
 */
package stubs.receiver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class ReceiverStandIn {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    // receiver capability flags carried in the product id (ReceiverCapabilityFlags; the canvas bit: RenvoDexManager.isCanvasSupported)
    private static final int PASSWORD_REQUIRED = 0x80000000;
    private static final int QUAD_VIEW_SUPPORTED = 0x40000000;
    private static final int CANVAS_SUPPORTED = 0x00020000;

    public static final class Options {
        public String name = "Receiver Stand-In";
        public String code = "";
        public String deviceId;
        public int probePort = 47000;
        public int messagePort = 7200;
        public int secureMessagePort = 7201;
        public int mirrorPort = 7100;
        public int canvasPort = 58887;
        public boolean mdns;
        /** Whether the product id tells of the canvas service; off, the screen-sharing app takes the plain mirroring path. */
        public boolean canvas = true;
        public String certOut;

        /** Options with every port 0, so that each server takes a free one. */
        public static Options freePorts() {
            Options options = new Options();
            options.probePort = options.messagePort = options.secureMessagePort = options.mirrorPort = options.canvasPort = 0;
            return options;
        }

        public static Options parse(String[] args) {
            Options o = new Options();
            for (int i = 0; i < args.length; i++) {
                String key = args[i];
                if (key.equals("--mdns")) {
                    o.mdns = true;
                    continue;
                }
                if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + key);
                String value = args[++i];
                switch (key) {
                    case "--name": o.name = value; break;
                    case "--code": o.code = value; break;
                    case "--device-id": o.deviceId = value; break;
                    case "--probe-port": o.probePort = Integer.parseInt(value); break;
                    case "--port": o.messagePort = Integer.parseInt(value); break;
                    case "--secure-port": o.secureMessagePort = Integer.parseInt(value); break;
                    case "--mirror-port": o.mirrorPort = Integer.parseInt(value); break;
                    case "--canvas-port": o.canvasPort = Integer.parseInt(value); break;
                    case "--cert-out": o.certOut = value; break;
                    default: throw new IllegalArgumentException("unknown option " + key);
                }
            }
            return o;
        }
    }

    final Options options;
    final String deviceId;
    final String uuid;
    final SelfSignedCert cert;
    private final MessageChannel channel;
    private final MirrorServer mirror;
    private final CanvasService canvas;
    private JmDNS jmdns;

    private ReceiverStandIn(Options options) throws Exception {
        this.options = options;
        deviceId = options.deviceId != null ? options.deviceId : macFrom(options.name);
        uuid = java.util.UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString();
        cert = new SelfSignedCert(options.name);
        channel = new MessageChannel(this);
        mirror = new MirrorServer(this);
        canvas = new CanvasService(this);
    }

    public static ReceiverStandIn start(Options options) throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn(options);
        receiver.channel.start(options.probePort, options.messagePort, options.secureMessagePort);
        receiver.mirror.start(options.mirrorPort);
        receiver.canvas.start(options.canvasPort);
        if (options.certOut != null) {
            Files.write(Paths.get(options.certOut), receiver.cert.pem().getBytes(StandardCharsets.US_ASCII));
        }
        if (options.mdns) {
            receiver.advertise();
        }
        log("receiver", "'" + options.name + "' listening on " + LOOPBACK.getHostAddress() + ": probe " + receiver.probePort()
                + ", message " + receiver.messagePort() + "/" + receiver.secureMessagePort() + " (TLS), mirror "
                + receiver.mirrorPort() + ", canvas " + receiver.canvasPort() + (receiver.hasCode() ? ", passcode set" : ""));
        return receiver;
    }

    public void stop() {
        if (jmdns != null) {
            JmDNS closing = jmdns;
            Thread thread = new Thread(() -> { // the goodbye announcements take seconds
                try {
                    closing.close();
                } catch (IOException ignored) {
                }
            }, "receiver-mdns-close");
            thread.setDaemon(true);
            thread.start();
        }
        canvas.stop();
        mirror.stop();
        channel.stop();
    }

    public static void main(String[] args) throws Exception {
        ReceiverStandIn receiver = start(Options.parse(args));
        Runtime.getRuntime().addShutdownHook(new Thread(receiver::stop));
        Thread.currentThread().join();
    }

    public int probePort() { return channel.probePort(); }
    public int messagePort() { return channel.messagePort(); }
    public int secureMessagePort() { return channel.secureMessagePort(); }
    public int mirrorPort() { return mirror.port(); }
    public int canvasPort() { return canvas.port(); }
    public String deviceId() { return deviceId; }
    /** The self-signed certificate of the TLS ports, PEM-encoded, for clients that trust it. */
    public String certificatePem() { return cert.pem(); }
    public MessageChannel channel() { return channel; }
    public MirrorServer mirror() { return mirror; }
    public CanvasService canvas() { return canvas; }

    boolean hasCode() {
        return options.code != null && !options.code.isEmpty();
    }

    int productId() {
        return (hasCode() ? PASSWORD_REQUIRED : 0) | QUAD_VIEW_SUPPORTED | (options.canvas ? CANVAS_SUPPORTED : 0);
    }

    /** The JSON the engine reads as `bonjour_param` (message-channel ack, AppService.parseBonjourParam) and from the HTTP probe. */
    String bonjourJson() {
        JsonObject root = new JsonObject();
        root.addProperty("name", options.name);
        root.addProperty("device_id", deviceId);
        root.addProperty("product_id", Integer.toString(productId()));
        root.addProperty("product_name", "Receiver Stand-In");
        root.addProperty("version", "1.0");
        root.add("bj_airplay", portList(mirrorPort()));
        root.add("bj_raop", portList(probePort()));
        root.addProperty("mport", messagePort()); // as in the mDNS TXT record; the engine's own parser skips them
        root.addProperty("msport", secureMessagePort());
        return GSON.toJson(root);
    }

    private static JsonArray portList(int port) {
        JsonObject entry = new JsonObject();
        entry.addProperty("port", port);
        JsonArray list = new JsonArray();
        list.add(entry);
        return list;
    }

    private void advertise() throws IOException {
        Map<String, String> txt = new HashMap<>();
        txt.put("deviceid", deviceId);
        txt.put("features", "0x0");
        txt.put("pw", hasCode() ? "yes" : "no");
        txt.put("mport", Integer.toString(messagePort()));
        txt.put("msport", Integer.toString(secureMessagePort()));
        txt.put("product", Integer.toString(productId()));
        txt.put("product_name", "Receiver Stand-In");
        txt.put("version", "1.0");
        jmdns = JmDNS.create(LOOPBACK, options.name);
        jmdns.registerService(ServiceInfo.create("_airplay._tcp.local.", options.name, mirrorPort(), 0, 0, txt));
        log("mdns", "advertised _airplay._tcp.local. '" + options.name + "' on " + LOOPBACK.getHostAddress());
    }

    static void log(String part, String message) {
        System.out.println("[receiver-stand-in " + part + "] " + message);
    }

    static String nonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02x", b));
        return builder.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String macFrom(String name) {
        String h = digest("SHA-256", name).toUpperCase();
        return "02:" + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8) + ":" + h.substring(8, 10);
    }
}
