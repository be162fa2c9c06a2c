/*
 * One exchange of each protocol of the receiver stand-in, with plain clients, while the project's
 * own clients (DeviceProbe, MessageClient, MirrorStream, the canvas transport) are not in the build.
 */
package stubs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReceiverStandInTest {
    private ReceiverStandIn receiver;
    private SSLContext trust;

    @Before
    public void start() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room 7";
        options.code = "4321";
        receiver = ReceiverStandIn.start(options);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setCertificateEntry("receiver", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(receiver.certificatePem().getBytes(StandardCharsets.US_ASCII))));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        trust = SSLContext.getInstance("TLS");
        trust.init(null, factory.getTrustManagers(), null);
    }

    @After
    public void stop() {
        receiver.stop();
    }

    @Test
    public void httpProbeAnswersTheBonjourJson() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + receiver.probePort() + "/probe").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("DeviceName=Pixel+8".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(200, connection.getResponseCode());
        JsonObject json = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Room 7", json.get("name").getAsString());
        assertEquals(receiver.mirrorPort(), json.getAsJsonArray("bj_airplay").get(0).getAsJsonObject().get("port").getAsInt());
        assertTrue(Integer.parseInt(json.get("product_id").getAsString()) < 0); // PasswordRequired flag
        assertEquals("Pixel 8", receiver.channel().probedBy());
    }

    @Test
    public void messageChannelAcksTheProbeAndChallengesTheSession() throws Exception {
        try (Socket socket = trust.getSocketFactory().createSocket("127.0.0.1", receiver.secureMessagePort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(out, 1, "{\"id\":\"probe\",\"ver\":\"1.0\"}");
            JsonObject ack = read(in, 1);
            assertEquals("ack", ack.get("id").getAsString());
            assertTrue(ack.get("bonjour_param").getAsString().contains("\"device_id\":\"" + receiver.deviceId() + "\""));
            send(out, 1, "{\"id\":\"hello\",\"ver\":\"1.0\",\"device_name\":\"Pixel 8\",\"device_id\":\"abc\"}");

            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"session.connect\",\"params\":{\"username\":\"Ann\"}}");
            JsonObject challenge = read(in, 100).getAsJsonObject("error");
            assertEquals(-30000, challenge.get("code").getAsInt());
            String receiverNonce = challenge.getAsJsonObject("data").get("nonce").getAsString();
            String code = ReceiverStandIn.digest("SHA-256", receiverNonce + "4321" + "s1");
            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"session.connect\",\"params\":{\"username\":\"Ann\",\"authorization\":"
                    + "{\"sender-nonce\":\"s1\",\"receiver-nonce\":\"" + receiverNonce + "\",\"code\":\"" + code + "\"}}}");
            JsonObject connected = read(in, 100);
            assertEquals(2, connected.get("id").getAsInt());
            assertEquals("Room 7", connected.getAsJsonObject("result").get("name").getAsString());
            assertEquals("Ann", receiver.channel().username());
            assertEquals("Pixel 8", receiver.channel().senderName());

            receiver.channel().sendTransport(1);
            JsonObject transport = read(in, 100);
            assertEquals("session.transport", transport.get("method").getAsString());
            assertEquals("1", transport.getAsJsonObject("params").get("command").getAsString());
        }
    }

    @Test
    public void wrongPasscodeFailsAuthorization() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", receiver.messagePort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"session.connect\",\"params\":{}}");
            String nonce = read(in, 100).getAsJsonObject("error").getAsJsonObject("data").get("nonce").getAsString();
            String code = ReceiverStandIn.digest("SHA-256", nonce + "0000" + "s1");
            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"session.connect\",\"params\":{\"authorization\":"
                    + "{\"sender-nonce\":\"s1\",\"receiver-nonce\":\"" + nonce + "\",\"code\":\"" + code + "\"}}}");
            assertEquals(-30001, read(in, 100).getAsJsonObject("error").get("code").getAsInt());
            assertEquals(0, receiver.channel().authorizedSessions());
        }
    }

    @Test
    public void canvasRegistersAUserAndStartsThePresentation() throws Exception {
        BlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("wss://127.0.0.1:" + receiver.canvasPort()),
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol(CanvasService.PROTOCOL)))) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onMessage(ByteBuffer frame) {
                frame.position(23); // one start frame: the messages here are small
                inbox.add(JsonParser.parseString(StandardCharsets.UTF_8.decode(frame).toString()).getAsJsonObject());
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        client.setSocketFactory(trust.getSocketFactory());
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
        try {
            canvasSend(client, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"Canvas.RegisterCanvas\",\"params\":{\"canvasUserInfo\":"
                    + "{\"UserName\":\"Ann\",\"UUID\":\"u-1\",\"Passcode\":\"4321\",\"SessionDelegation\":\"AutoApprove\"}}}");
            JsonObject registered = next(inbox, 1).getAsJsonObject("result");
            assertEquals("Success", registered.get("ResponseType").getAsString());
            String session = registered.get("CanvasUserSessionID").getAsString();

            canvasSend(client, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"Canvas.StartPresentation\",\"params\":{\"receiverStateId\":\"1\","
                    + "\"transactionId\":\"{\\\"transactionId\\\":\\\"1000\\\"}\",\"sourceSessionId\":\"" + session + "\"}}");
            assertEquals("Success", next(inbox, 2).getAsJsonObject("result").get("ResponseType").getAsString());
            assertEquals("Playing", receiver.canvas().playerState("Ann"));
            JsonObject status;
            do {
                status = inbox.poll(5, TimeUnit.SECONDS);
            } while (!status.get("method").getAsString().equals("Canvas.CanvasStatusChanged"));
            assertEquals("u-1", status.getAsJsonObject("params").getAsJsonArray("Status").get(0).getAsJsonObject().get("RequestByUUID").getAsString());
        } finally {
            client.closeBlocking();
        }
    }

    @Test
    public void mirrorAsksForDigestThenTakesTheStream() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", receiver.mirrorPort())) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write("GET /stream.xml HTTP/1.1\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            assertEquals("HTTP/1.1 401 Unauthorized", MessageChannel.line(in));
            String nonce = MessageChannel.line(in).replaceAll(".*nonce=\"([^\"]+)\".*", "$1");
            MessageChannel.line(in);
            MessageChannel.line(in);
            String ha1 = ReceiverStandIn.digest("MD5", "AirPlay:AirPlay:4321");
            String response = ReceiverStandIn.digest("MD5", ha1 + ":" + nonce + ":" + ReceiverStandIn.digest("MD5", "GET:/stream.xml"));
            out.write(("GET /stream.xml HTTP/1.1\r\nAuthorization: Digest username=\"AirPlay\", realm=\"AirPlay\", nonce=\"" + nonce
                    + "\", uri=\"/stream.xml\", response=\"" + response + "\"\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            assertEquals("HTTP/1.1 200 OK", MessageChannel.line(in));
            com.dd.plist.NSDictionary body = new com.dd.plist.NSDictionary();
            body.put("deviceID", "0a0b");
            body.put("sessionID", 7);
            byte[] plist = com.dd.plist.BinaryPropertyListWriter.writeToArray(body);
            out.write(("POST /stream HTTP/1.1\r\nContent-Length: " + plist.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(plist);
            out.flush();
            for (int i = 0; i < 50 && receiver.mirror().activeStreams() == 0; i++) Thread.sleep(20);
            assertEquals("0a0b", receiver.mirror().streamInfo().get("deviceID"));
        }
    }

    @Test
    public void mdnsAdvertisesTheAirplayServiceOnLoopback() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.name = "Room " + Long.toHexString(System.nanoTime()); // other receivers may share the loopback's mDNS
        options.mdns = true;
        ReceiverStandIn advertised = ReceiverStandIn.start(options);
        javax.jmdns.JmDNS browser = javax.jmdns.JmDNS.create(java.net.InetAddress.getLoopbackAddress(), "browser");
        try {
            BlockingQueue<javax.jmdns.ServiceInfo> resolved = new LinkedBlockingQueue<>();
            browser.addServiceListener("_airplay._tcp.local.", new javax.jmdns.ServiceListener() {
                @Override public void serviceAdded(javax.jmdns.ServiceEvent event) {
                    event.getDNS().requestServiceInfo(event.getType(), event.getName(), true);
                }
                @Override public void serviceRemoved(javax.jmdns.ServiceEvent event) { }
                @Override public void serviceResolved(javax.jmdns.ServiceEvent event) { resolved.add(event.getInfo()); }
            });
            javax.jmdns.ServiceInfo info; // resolved again when the TXT record comes after SRV and A
            do {
                info = resolved.poll(10, TimeUnit.SECONDS);
            } while (info.getPropertyString("deviceid") == null || !info.getName().equals(options.name));
            assertEquals(advertised.mirrorPort(), info.getPort());
            assertEquals(advertised.deviceId(), info.getPropertyString("deviceid"));
            assertEquals(Integer.toString(advertised.secureMessagePort()), info.getPropertyString("msport"));
            assertEquals("no", info.getPropertyString("pw"));
        } finally {
            new Thread(() -> {
                try {
                    browser.close();
                } catch (java.io.IOException ignored) {
                }
            }).start();
            advertised.stop();
        }
    }

    private static void send(DataOutputStream out, int chl, String json) throws Exception {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(chl);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    private static JsonObject read(DataInputStream in, int chl) throws Exception {
        assertEquals(chl, in.readInt());
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A start frame holding the whole message, sent as text the way SenderTransportChannel does. */
    private static void canvasSend(WebSocketClient client, String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(23 + data.length);
        frame.put((byte) 'S').putShort((short) 7).putLong(data.length).putInt(1).putInt(1).putInt(data.length).put(data);
        client.send(Arrays.toString(frame.array()));
    }

    private static JsonObject next(BlockingQueue<JsonObject> inbox, int id) throws InterruptedException {
        while (true) {
            JsonObject message = inbox.poll(5, TimeUnit.SECONDS);
            if (message.has("id") && message.get("id").getAsInt() == id) return message;
        }
    }
}
