package stubs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.m360.AvcConfig;
import com.galsario.m360.ControlPacket;
import com.gardatix.renvodex.receiver.m360.messages.data.AuthorizationRequired;
import com.gardatix.renvodex.receiver.m360.messages.data.TransportCommand;
import com.gardatix.renvodex.receiver.m360.messages.receiver.ReceiverCapabilityFlags;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The receiver stand-in read and answered through the project's own classes that are in the build. */
public class ReceiverStandInProjectTest {
    private ReceiverStandIn receiver;

    @Before
    public void start() throws Exception {
        ReceiverStandIn.Options options = ReceiverStandIn.Options.freePorts();
        options.code = "1234";
        receiver = ReceiverStandIn.start(options);
    }

    @After
    public void stop() {
        receiver.stop();
    }

    @Test
    public void sessionMessagesParseIntoTheProjectsMessageClasses() throws Exception {
        Gson gson = new Gson();
        try (Socket socket = new Socket("127.0.0.1", receiver.messagePort())) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            send(out, 1, "{\"id\":\"probe\",\"ver\":\"1.0\"}");
            JsonObject bonjour = JsonParser.parseString(read(in).get("bonjour_param").getAsString()).getAsJsonObject();
            int productId = Integer.parseInt(bonjour.get("product_id").getAsString());
            assertTrue(ReceiverCapabilityFlags.isPasswordRequired(productId));

            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"session.connect\",\"params\":{}}");
            AuthorizationRequired required = gson.fromJson(read(in).getAsJsonObject("error").get("data"), AuthorizationRequired.class);
            String code = ReceiverStandIn.digest("SHA-256", required.nonce + "1234" + "abcd");
            send(out, 100, "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"session.connect\",\"params\":{\"authorization\":"
                    + "{\"sender-nonce\":\"abcd\",\"receiver-nonce\":\"" + required.nonce + "\",\"code\":\"" + code + "\"}}}");
            long handle = read(in).getAsJsonObject("result").get("handle").getAsLong();

            receiver.channel().sendTransport(TransportCommand.Play.value);
            TransportCommandRequest request = gson.fromJson(read(in).get("params"), TransportCommandRequest.class);
            assertEquals(TransportCommand.Play, request.command);
            assertEquals(handle, request.handle);
        }
    }

    @Test
    public void mirrorCountsThePacketsThatControlPacketWrites() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", receiver.mirrorPort())) {
            OutputStream out = socket.getOutputStream();
            byte[] plist = com.dd.plist.BinaryPropertyListWriter.writeToArray(new com.dd.plist.NSDictionary());
            out.write(("POST /stream HTTP/1.1\r\nContent-Length: " + plist.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(plist);
            ControlPacket packet = new ControlPacket().setSize(1920, 1080).setSourceSize(1080, 2340);
            AvcConfig codec = new AvcConfig();
            codec.addSps(new byte[] {0x67, 0x64, 0x00, 0x28});
            codec.addPps(new byte[] {0x68, (byte) 0xee, 0x3c, (byte) 0x80});
            packet.setType(ControlPacket.PacketType.VIDEO_CODEC).setCodec(codec.getSize()).write(out);
            codec.writeTo(out);
            packet.setType(ControlPacket.PacketType.VIDEO_DATA).setCodec(5).write(out);
            out.write(new byte[] {0, 0, 0, 1, 0x65});
            packet.setType(ControlPacket.PacketType.HEART_BEAT).setCodec(0).write(out);
            out.flush();
            for (int i = 0; i < 100 && receiver.mirror().packets(2) == 0; i++) Thread.sleep(20);
        }
        assertEquals(1, receiver.mirror().packets(0));
        assertEquals(1, receiver.mirror().packets(1));
        assertEquals(1, receiver.mirror().packets(2));
        assertEquals("1080x2340", receiver.mirror().sourceSize());
    }

    private static void send(DataOutputStream out, int chl, String json) throws Exception {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(chl);
        out.writeInt(payload.length);
        out.write(payload);
    }

    private static JsonObject read(DataInputStream in) throws Exception {
        in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
