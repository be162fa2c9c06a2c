/*
 * Part of the receiver stand-in (README, "Stand-ins"): the message channel, plain (7200) and TLS
 * (7201), and the probe port (47000), which answers both the engine's HTTP POST /probe and the
 * message-channel probe. Framing: 4-byte big-endian channel/type, 4-byte big-endian
 * length, payload. Type 1 carries the engine's JSON (probe, hello, address, heartbeat, bye, on_pause,
 * on_resume); types >= 100 carry the sender's JSON-RPC 2.0 session (session.connect with the
 * AuthorizationRequired nonce challenge and the passcode Authorization check, session.heartbeat,
 * session.screen-position.set, the username/video-source/text notifications), answered on the
 * channel number they came on. The receiver side sends session.transport (sendTransport) and the
 * type-1 commands start/stop/pause/resume (sendControl).
 */
package stubs.receiver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageChannel {
    private static final int JSON = 1;
    private static final int SESSION = 100;
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final ReceiverStandIn receiver;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private volatile String probedBy;
    private volatile String senderName;
    private volatile String senderDeviceId;
    private volatile List<String> senderAddresses = Collections.emptyList();
    private volatile boolean paused;
    private volatile String username;
    private volatile String videoSource;
    private volatile String textMessage;
    private volatile int screenPosition;
    private volatile String transportResponse;

    MessageChannel(ReceiverStandIn receiver) {
        this.receiver = receiver;
    }

    void start(int probePort, int port, int securePort) throws IOException {
        listen(new ServerSocket(), probePort, true);
        listen(new ServerSocket(), port, false);
        listen(receiver.cert.sslContext.getServerSocketFactory().createServerSocket(), securePort, false);
    }

    void stop() {
        for (ServerSocket server : servers) close(server);
        for (Connection connection : connections) close(connection.socket);
    }

    int probePort() { return servers.get(0).getLocalPort(); }
    int messagePort() { return servers.get(1).getLocalPort(); }
    int secureMessagePort() { return servers.get(2).getLocalPort(); }

    /** The DeviceName of the last HTTP probe. */
    public String probedBy() { return probedBy; }
    /** device_name and device_id of the last hello. */
    public String senderName() { return senderName; }
    public String senderDeviceId() { return senderDeviceId; }
    public List<String> senderAddresses() { return senderAddresses; }
    public int heartbeats() { return heartbeats.get(); }
    public boolean paused() { return paused; }
    /** The username of the last accepted session.connect, or of session.username.event. */
    public String username() { return username; }
    public String videoSource() { return videoSource; }
    public String textMessage() { return textMessage; }
    public int screenPosition() { return screenPosition; }
    /** The sender's last answer to session.transport, as JSON. */
    public String transportResponse() { return transportResponse; }
    public int connections() { return connections.size(); }
    public int authorizedSessions() {
        int count = 0;
        for (Connection connection : connections) if (connection.authorized) count++;
        return count;
    }

    /** Sends session.transport with a TransportCommand value (0 stop, 1 play, 2 pause, ...) to every authorized session. */
    public void sendTransport(int command) {
        for (Connection connection : connections) {
            if (!connection.authorized) continue;
            JsonObject params = new JsonObject();
            params.addProperty("handle", connection.handle);
            params.addProperty("command", Integer.toString(command));
            JsonObject request = rpc(connection.nextId.incrementAndGet());
            request.addProperty("method", "session.transport");
            request.add("params", params);
            connection.send(connection.sessionChannel, request);
        }
    }

    /** Sends a type-1 command (start, stop, pause, resume) to every connected sender. */
    public void sendControl(String id) {
        for (Connection connection : connections) connection.send(JSON, message(id));
    }

    private void listen(ServerSocket server, int port, boolean probe) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ReceiverStandIn.LOOPBACK, port));
        servers.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket, probe), "receiver-channel-" + socket.getPort());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    if (!server.isClosed()) ReceiverStandIn.log("channel", "accept failed: " + e);
                }
            }
        }, "receiver-channel-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket, boolean probe) {
        Connection connection = null;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (probe && first >= 'A' && first <= 'Z') {
                http(in, socket.getOutputStream());
                return;
            }
            connection = new Connection(socket);
            connections.add(connection);
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int chl = data.readInt();
                int length = data.readInt();
                if (length < 0 || length > 16 << 20) throw new IOException("bad length " + length);
                byte[] payload = new byte[length];
                data.readFully(payload);
                String text = new String(payload, StandardCharsets.UTF_8);
                if (chl == JSON) {
                    if (!engineMessage(connection, JsonParser.parseString(text).getAsJsonObject())) break;
                } else if (chl >= SESSION) {
                    connection.sessionChannel = chl;
                    sessionMessage(connection, chl, JsonParser.parseString(text).getAsJsonObject());
                } else {
                    ReceiverStandIn.log("channel", "ignored type " + chl + ": " + text);
                }
            }
        } catch (EOFException ignored) {
        } catch (Exception e) {
            if (!socket.isClosed()) ReceiverStandIn.log("channel", "connection ended: " + e);
        } finally {
            if (connection != null) connections.remove(connection);
            close(socket);
        }
    }

    /** Type 1; returns false on bye. */
    private boolean engineMessage(Connection connection, JsonObject json) {
        String id = string(json, "id");
        ReceiverStandIn.log("channel", "<- " + json);
        switch (String.valueOf(id)) {
            case "probe":
                JsonObject ack = message("ack");
                ack.addProperty("bonjour_param", receiver.bonjourJson());
                connection.send(JSON, ack);
                break;
            case "hello":
                senderName = string(json, "device_name");
                senderDeviceId = string(json, "device_id");
                break;
            case "address":
                List<String> list = new ArrayList<>();
                if (json.get("list") instanceof JsonArray) for (JsonElement e : json.getAsJsonArray("list")) list.add(e.getAsString());
                senderAddresses = list;
                break;
            case "heartbeat":
                heartbeats.incrementAndGet();
                break;
            case "on_pause":
                paused = true;
                break;
            case "on_resume":
                paused = false;
                break;
            case "bye":
                return false;
            default:
                ReceiverStandIn.log("channel", "unknown message " + id);
        }
        return true;
    }

    private void sessionMessage(Connection connection, int chl, JsonObject message) {
        ReceiverStandIn.log("session", "<- " + message);
        if (!message.has("method")) {
            transportResponse = message.toString();
            return;
        }
        String method = message.get("method").getAsString().toLowerCase();
        JsonElement params = message.get("params");
        JsonElement id = message.get("id");
        if (id == null || id.isJsonNull()) {
            notification(connection, method, params);
            return;
        }
        JsonObject reply = rpc(0);
        reply.add("id", id);
        if (!connection.authorized && !method.equals("session.connect")) {
            error(reply, -30000, "Authorization required", connection.requirements());
        } else if (method.equals("session.connect")) {
            connect(connection, params.getAsJsonObject(), reply);
        } else if (method.equals("session.heartbeat")) {
            reply.add("result", params);
        } else if (method.equals("session.screen-position.set")) {
            screenPosition = params.getAsInt();
            reply.add("result", JsonNull.INSTANCE);
            JsonObject event = rpc(-1);
            event.addProperty("method", "session.screen-position.event");
            event.addProperty("params", screenPosition);
            connection.send(chl, reply);
            connection.send(chl, event);
            return;
        } else {
            error(reply, -32601, "Unknown Method ( " + method + " )", null);
        }
        connection.send(chl, reply);
    }

    private void connect(Connection connection, JsonObject params, JsonObject reply) {
        if (!connection.authorized) {
            JsonElement authorization = params.get("authorization");
            if (!(authorization instanceof JsonObject)) {
                error(reply, -30000, "Authorization required", connection.requirements());
                return;
            }
            if (!connection.accept((JsonObject) authorization)) {
                error(reply, -30001, "Authorization failed", connection.requirements());
                return;
            }
            connection.authorized = true;
        }
        username = string(params, "username");
        JsonObject device = new JsonObject();
        device.addProperty("os", System.getProperty("os.name"));
        device.addProperty("model", "Receiver Stand-In");
        device.addProperty("hostname", "localhost");
        device.addProperty("version", "1.0");
        JsonObject properties = new JsonObject();
        properties.addProperty("capabilities", receiver.productId());
        JsonObject result = new JsonObject();
        result.addProperty("protocol", "3.0");
        result.addProperty("timestamp", OffsetDateTime.now().format(TIMESTAMP));
        result.addProperty("handle", connection.handle);
        result.addProperty("name", receiver.options.name);
        result.addProperty("server", "Receiver Stand-In");
        result.addProperty("hostname", "localhost");
        result.addProperty("version", "1.0");
        result.add("device", device);
        result.add("properties", properties);
        reply.add("result", result);
        ReceiverStandIn.log("session", "connected '" + username + "'");
    }

    private void notification(Connection connection, String method, JsonElement params) {
        if (!connection.authorized) {
            ReceiverStandIn.log("session", "not authorized for " + method);
            return;
        }
        switch (method) {
            case "session.username.event": username = params.getAsString(); break;
            case "session.video.source.event": videoSource = params.toString(); break;
            case "session.text-message": textMessage = params.getAsString(); break;
            default: ReceiverStandIn.log("session", "unknown event " + method);
        }
    }

    private void http(InputStream in, OutputStream out) throws IOException {
        String requestLine = line(in);
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        byte[] body = new DataInputStream(in).readNBytes(length);
        String[] parts = requestLine.split(" ");
        ReceiverStandIn.log("probe", "<- " + requestLine);
        String status = "404 Not Found";
        String content = "";
        if (parts.length > 1 && parts[0].equals("POST") && parts[1].equals("/probe")) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("DeviceName")) {
                    probedBy = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1);
                }
            }
            status = "200 OK";
            content = receiver.bonjourJson();
        }
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    static String line(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') builder.append((char) c);
        }
        return builder.toString();
    }

    private static JsonObject message(String id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("ver", "1.0");
        return json;
    }

    private static JsonObject rpc(int id) {
        JsonObject json = new JsonObject();
        json.addProperty("jsonrpc", "2.0");
        if (id > 0) json.addProperty("id", id);
        return json;
    }

    private static void error(JsonObject reply, int code, String message, JsonElement data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("data", data == null ? JsonNull.INSTANCE : data);
        reply.add("error", error);
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private final class Connection {
        final Socket socket;
        final DataOutputStream out;
        final long handle = java.util.concurrent.ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        final AtomicInteger nextId = new AtomicInteger();
        volatile boolean authorized = !receiver.hasCode();
        volatile int sessionChannel = SESSION;
        private String nonce;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized JsonObject requirements() {
            nonce = ReceiverStandIn.nonce();
            JsonObject required = new JsonObject();
            required.addProperty("nonce", nonce);
            return required;
        }

        /** The code is the hex SHA-256 of receiver nonce + passcode + sender nonce; a nonce is good once. */
        synchronized boolean accept(JsonObject authorization) {
            String receiverNonce = string(authorization, "receiver-nonce");
            String senderNonce = string(authorization, "sender-nonce");
            String expected = nonce == null || !nonce.equals(receiverNonce) ? null
                    : ReceiverStandIn.digest("SHA-256", receiverNonce + receiver.options.code + (senderNonce == null ? "" : senderNonce));
            nonce = null;
            return expected != null && expected.equalsIgnoreCase(string(authorization, "code"));
        }

        void send(int chl, JsonObject json) {
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            ReceiverStandIn.log(chl == JSON ? "channel" : "session", "-> " + json);
            synchronized (out) {
                try {
                    out.writeInt(chl);
                    out.writeInt(payload.length);
                    out.write(payload);
                    out.flush();
                } catch (IOException e) {
                    ReceiverStandIn.log("channel", "send failed: " + e);
                }
            }
        }
    }
}
