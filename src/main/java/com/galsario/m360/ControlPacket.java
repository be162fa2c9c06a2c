/*
 * Serializes a fixed 128-byte little-endian control record onto an output stream for video frames,
 * codec changes or heartbeats. Setters return the packet so calls can be chained. Two of them,
 * setSize and setSourceSize, recompute a centred layout of the source inside the target that keeps
 * its aspect ratio. write zeroes the shared buffer and fills a common header of codec, type, a
 * type-dependent short, sequence and timestamp. It then adds geometry floats chosen by the type
 * and sends all 128 bytes.
 */
package com.galsario.m360;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlPacket {
    private final Logger LOG = LoggerFactory.getLogger("ST-M360");

    public enum PacketType {
        VIDEO_DATA,
        VIDEO_CODEC,
        HEART_BEAT
    }

    /**
     * Reused by every write call; write is synchronized so concurrent callers do not interleave
     * their fills of it.
     */
    private byte[] buffer = new byte[128];
    private int codec;
    private PacketType type;
    private int timestamp;
    private int sequence;
    private int width;
    private int height;
    private int sourceWidth;
    private int sourceHeight;
    private float offsetX;
    private float offsetY;
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Fits the source into width x height at the largest uniform scale and centres it. Example:
     * target 1920x1080 and source 1280x1024 give scale min(1.5, 1.0547) = 1.0546875, a scaled size
     * of 1350x1080, and offsets 285 and 0. While any dimension is zero the previous layout values
     * are kept, so setSize and setSourceSize may be called in either order.
     */
    private void computeLayout() {
        if (width == 0 || height == 0 || sourceWidth == 0 || sourceHeight == 0) {
            return;
        }
        float scale = Math.min((float)width / (float)sourceWidth, (float)height / (float)sourceHeight);
        scaledWidth = sourceWidth * scale;
        scaledHeight = sourceHeight * scale;
        offsetX = (width - scaledWidth) / 2;
        offsetY = (height - scaledHeight) / 2;
    }

    private void writeFloat(float value, byte[] buffer, int offset) {
        writeInt(Float.floatToIntBits(value), buffer, offset);
    }

    /**
     * Writes the least significant byte first; writeShort uses the same order.
     */
    private void writeInt(int value, byte[] buffer, int offset) {
        buffer[offset    ] = (byte)( value        & 0xff);
        buffer[offset + 1] = (byte)((value >>  8) & 0xff);
        buffer[offset + 2] = (byte)((value >> 16) & 0xff);
        buffer[offset + 3] = (byte)((value >> 24) & 0xff);
    }

    private void writeShort(short value, byte[] buffer, int offset) {
        buffer[offset    ] = (byte)( value        & 0xff);
        buffer[offset + 1] = (byte)((value >>  8) & 0xff);
    }

    public ControlPacket setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public ControlPacket setSize(int width, int height) {
        this.width = width;
        this.height = height;
        computeLayout();
        return this;
    }

    public ControlPacket setType(PacketType type) {
        this.type = type;
        return this;
    }

    public synchronized void write(OutputStream outputStream) throws IOException {
        if (outputStream == null) {
            return;
        }
        Arrays.fill(buffer, (byte) 0);
        writeInt(codec, buffer, 0);
        // The enum ordinal goes on the wire, so reordering PacketType changes the values sent.
        writeShort((short)type.ordinal(), buffer, 4);
        writeShort((short) (PacketType.HEART_BEAT == type ? 30 : 6), buffer, 6);
        writeInt(sequence, buffer, 8);
        writeInt(timestamp, buffer, 12);
        switch (type) {
            // With no break, VIDEO_CODEC writes the source size at 16 and then also everything
            // written for VIDEO_DATA.
            case VIDEO_CODEC:
                writeFloat(sourceWidth, buffer, 16);
                writeFloat(sourceHeight, buffer, 20);
            case VIDEO_DATA:
                writeFloat(sourceWidth, buffer, 40);
                writeFloat(sourceHeight, buffer, 44);
                writeFloat(offsetX, buffer, 48);
                writeFloat(offsetY, buffer, 52);
                writeFloat(scaledWidth, buffer, 56);
                writeFloat(scaledHeight, buffer, 60);
                break;
            case HEART_BEAT:
                break;
        }
        outputStream.write(buffer);
    }

    public ControlPacket setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ControlPacket setSourceSize(int width, int height) {
        this.sourceWidth = width;
        this.sourceHeight = height;
        computeLayout();
        return this;
    }

    public ControlPacket setCodec(int codec) {
        this.codec = codec;
        return this;
    }
}
