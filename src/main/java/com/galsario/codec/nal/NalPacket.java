package com.galsario.codec.nal;

/**
 * A NAL unit cut from an H.264 stream, described by its {@link PacketInfo}.
 */
public class NalPacket {

    /** What a cut policy fills in for the packet it cuts: its presentation time. */
    public static class PacketInfo {
        public long timestamp;
    }
}
