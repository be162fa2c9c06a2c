/*
 * Decides, for each chunk, whether the current packet continues or is cut.
 */
package com.galsario.codec.nal;

import java.nio.ByteBuffer;

public interface CutPolicy {
    public enum CutResult {
        CONTINUE,
        CUT
    };

    CutResult decide(NalPacket.PacketInfo info, ByteBuffer buffer, int offset, int length);
}
