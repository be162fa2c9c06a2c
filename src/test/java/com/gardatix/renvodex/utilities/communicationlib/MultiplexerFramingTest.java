package com.gardatix.renvodex.utilities.communicationlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A message split into 32 KiB frames by SimpleMultiplexer, framed on the wire, comes back whole from SimpleDemultiplexer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiplexerFramingTest {

    @Test
    public void splitMessageIsReassembledWhole() {
        Channel channel = new Channel("canvas", "127.0.0.1", 58887);
        byte[] message = new byte[2 * SimpleMultiplexer.FRAME_SIZE + 1234];
        new Random(7).nextBytes(message);

        List<byte[]> wire = new ArrayList<>();
        SimpleMultiplexer multiplexer = new SimpleMultiplexer();
        multiplexer.registerCallback((ch, type, messageId, size, frameType, sequence, chunk) -> {
            Frame frame = frameType == FrameType.START
                    ? new StartFrame(type, size, messageId, sequence, chunk)
                    : new Frame(messageId, sequence, chunk);
            wire.add(frame.serialize().array());
        });
        multiplexer.createDataChunk(channel, (short) 101, message, message.length);
        assertEquals(3, wire.size());

        List<byte[]> received = new ArrayList<>();
        List<Short> types = new ArrayList<>();
        SimpleDemultiplexer demultiplexer = new SimpleDemultiplexer();
        demultiplexer.registerCallback(new Demultiplexer.Callback() {
            @Override
            public void onMessageReceived(Channel ch, short type, byte[] payload, long size) {
                types.add(type);
                received.add(payload);
            }

            @Override
            public void onStreamStarted(Channel ch, short type, StreamIo stream, long size) {
            }
        });
        for (byte[] bytes : wire) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            Frame frame = bytes[0] == StartFrame.START_FRAME_MAGIC
                    ? StartFrame.Companion.deserialize(buffer)
                    : Frame.Companion.deserialize(buffer);
            demultiplexer.assembleMessage(channel, frame, TransportReassembleOption.MESSAGE);
        }
        assertEquals(List.of((short) 101), types);
        assertArrayEquals(message, received.get(0));
    }
}
