/*
 * Part of the receiver stand-in (README, "Stand-ins"): the mirroring connection (7100). It answers
 * GET /stream.xml with the display plist (asking for Digest authentication, user "AirPlay", when a
 * passcode is set), reads POST /stream with its binary plist, then accepts, counts and logs the
 * 128-byte headed packets (video data, codec, heartbeat). Nothing is decoded or shown. While a stream
 * runs, the canvas user registered from the same address is playing (CanvasService.mirroring).
 */
package stubs.receiver;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MirrorServer {
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;
    private static final String REALM = "AirPlay";
    private static final String[] TYPES = {"video", "codec", "heartbeat"};
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final ReceiverStandIn receiver;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger[] packets = {new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
    private final Set<Socket> streams = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private volatile String clientName;
    private volatile Map<String, String> streamInfo = new LinkedHashMap<>();
    private volatile String sourceSize;

    MirrorServer(ReceiverStandIn receiver) {
        this.receiver = receiver;
    }

    void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ReceiverStandIn.LOOPBACK, port));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "receiver-mirror-" + socket.getPort());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    if (!server.isClosed()) ReceiverStandIn.log("mirror", "accept failed: " + e);
                }
            }
        }, "receiver-mirror");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        try {
            server.close();
            for (Socket socket : sockets) socket.close();
        } catch (IOException ignored) {
        }
    }

    int port() { return server.getLocalPort(); }

    boolean streamingFrom(InetAddress address) {
        return streams.stream().anyMatch(socket -> socket.getInetAddress().equals(address));
    }

    /** Packets received, by type: 0 video data, 1 codec, 2 heartbeat. */
    public int packets(int type) { return packets[type].get(); }
    /** Streams that reached POST /stream and are still open. */
    public int activeStreams() { return streams.size(); }
    /** X-Apple-Client-Name of the last stream. */
    public String clientName() { return clientName; }
    /** deviceID, sessionID, version and latencyMs of the last POST /stream plist. */
    public Map<String, String> streamInfo() { return streamInfo; }
    /** The source size ("WxH") of the last codec packet. */
    public String sourceSize() { return sourceSize; }

    private void serve(Socket socket) {
        sockets.add(socket);
        boolean streaming = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            String nonce = null;
            while (!streaming) {
                String requestLine = MessageChannel.line(in);
                Map<String, String> headers = new LinkedHashMap<>();
                for (String header = MessageChannel.line(in); !header.isEmpty(); header = MessageChannel.line(in)) {
                    int colon = header.indexOf(':');
                    if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                ReceiverStandIn.log("mirror", "<- " + requestLine);
                clientName = headers.get("x-apple-client-name");
                if (requestLine.startsWith("GET /stream.xml")) {
                    if (receiver.hasCode() && !authorized(headers.get("authorization"), nonce)) {
                        nonce = ReceiverStandIn.nonce();
                        reply(out, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\n", "");
                    } else {
                        reply(out, "200 OK", "Content-Type: text/x-apple-plist+xml\r\n", displayPlist());
                    }
                } else if (requestLine.startsWith("POST /stream ")) {
                    NSDictionary plist = (NSDictionary) PropertyListParser.parse(body);
                    Map<String, String> info = new LinkedHashMap<>();
                    for (String key : new String[] {"deviceID", "sessionID", "version", "latencyMs"}) {
                        if (plist.containsKey(key)) info.put(key, plist.get(key).toJavaObject().toString());
                    }
                    streamInfo = info;
                    streaming = true;
                    streams.add(socket);
                    receiver.canvas().mirroring(socket.getInetAddress(), true);
                    ReceiverStandIn.log("mirror", "stream from '" + clientName + "' " + info);
                } else {
                    reply(out, "404 Not Found", "", "");
                }
            }
            byte[] header = new byte[128];
            while (true) {
                in.readFully(header);
                ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int size = buffer.getInt(0);
                int type = buffer.getShort(4);
                if (type < 0 || type > 2 || size < 0) throw new IOException("bad packet header type " + type + " size " + size);
                in.skipNBytes(size);
                int count = packets[type].incrementAndGet();
                if (type == 1) sourceSize = (int) buffer.getFloat(16) + "x" + (int) buffer.getFloat(20);
                if (type != 0 || count % 100 == 1) {
                    ReceiverStandIn.log("mirror", TYPES[type] + " packet #" + count + ", " + size + " bytes" + (type == 1 ? ", source " + sourceSize : ""));
                }
            }
        } catch (EOFException ignored) {
        } catch (Exception e) {
            if (!socket.isClosed()) ReceiverStandIn.log("mirror", "connection ended: " + e);
        } finally {
            if (streaming) {
                streams.remove(socket);
                receiver.canvas().mirroring(socket.getInetAddress(), false);
                ReceiverStandIn.log("mirror", "stream ended");
            }
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Digest: MD5(MD5(user:realm:code):nonce:MD5(GET:/stream.xml)), in lower-case hex. */
    private boolean authorized(String authorization, String nonce) {
        if (authorization == null || nonce == null) return false;
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(authorization);
        while (matcher.find()) fields.put(matcher.group(1), matcher.group(2));
        String ha1 = ReceiverStandIn.digest("MD5", fields.getOrDefault("username", "") + ":" + REALM + ":" + receiver.options.code);
        String ha2 = ReceiverStandIn.digest("MD5", "GET:" + fields.getOrDefault("uri", "/stream.xml"));
        return nonce.equals(fields.get("nonce"))
                && ReceiverStandIn.digest("MD5", ha1 + ":" + nonce + ":" + ha2).equals(fields.get("response"));
    }

    private static String displayPlist() {
        NSDictionary dict = new NSDictionary();
        dict.put("width", WIDTH);
        dict.put("height", HEIGHT);
        dict.put("refreshRate", 1.0 / 60);
        dict.put("overscanned", false);
        dict.put("version", "150.33");
        return dict.toXMLPropertyList();
    }

    private static void reply(OutputStream out, String status, String headers, String body) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        // one write: MirrorStream reads the body with a single read of Content-Length chars
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + content.length + "\r\n\r\n" + body)
                .getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
