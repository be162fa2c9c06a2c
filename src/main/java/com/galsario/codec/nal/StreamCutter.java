/*
 * Cuts packets using a separate header stream. Each packet's header holds an int byte length and a
 * long timestamp. The chunk lengths passed to decide are summed until they reach that length, and
 * the cut then stamps the header's timestamp on the packet info.
 */
package com.galsario.codec.nal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamCutter implements CutPolicy {

    private DataInputStream input;
    private int threshold;
    private int bytesRead;
    private long timestamp;

    public StreamCutter(InputStream stream) {
        setInput(stream);
    }

    @Override
    public CutResult decide(NalPacket.PacketInfo info, ByteBuffer buffer, int offset, int length) {
        // at the start of a packet, read its length and timestamp
        try {
            // A zero count marks the start of a packet, so a new header is read only then.
            if (bytesRead == 0) {
                threshold = input.readInt();
                timestamp = input.readLong();
            }
            bytesRead += length;
            if (bytesRead < threshold)
                return CutResult.CONTINUE;
        }
        catch (IOException exception) {
            throw new IllegalStateException("Unable to read packet length and timestamp", exception);
        }

        // Example: a header length of 1000 with chunks of 600 and then 500 gives CONTINUE and then
        // CUT, and the count restarts at zero.
        bytesRead = 0;

        if (info != null) {
            info.timestamp = timestamp;
        }

        return CutResult.CUT;
    }

    public void setInput(InputStream stream) {
        input = new DataInputStream(stream);
    }
}
