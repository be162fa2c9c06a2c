package com.galsario.codec.nal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Splits an H.264 Annex B byte stream into NAL units. Each unit comes back with a 4-byte start
 * code in front (a 3-byte code in the stream is widened), its type in the given {@link NalUnit}.
 */
public class NalParser {
    public static final byte[] START_CODE = {0, 0, 0, 1};

    /** Header of the last unit read: nal_ref_idc and nal_unit_type. */
    public static class NalUnit {
        public int refIdc;
        public int type;
    }

    private final InputStream input;
    private int zeros;
    private boolean started;

    public NalParser(InputStream input) {
        this.input = input;
    }

    /** The next unit, or null at the end of the stream. */
    public ByteBuffer readNext(NalUnit unit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1) {
            if (b == 0) {
                zeros++;
                continue;
            }
            if (b == 1 && zeros >= 2) {
                zeros = 0;
                if (started) {
                    return unit(out, unit);
                }
                started = true;
                continue;
            }
            if (started) {
                for (; zeros > 0; zeros--) {
                    out.write(0);
                }
                out.write(b);
            }
            zeros = 0;
        }
        if (!started || out.size() == 0) {
            return null;
        }
        started = false;
        return unit(out, unit);
    }

    private static ByteBuffer unit(ByteArrayOutputStream out, NalUnit unit) {
        byte[] body = out.toByteArray();
        if (unit != null && body.length > 0) {
            unit.refIdc = (body[0] >> 5) & 0x3;
            unit.type = body[0] & 0x1f;
        }
        ByteBuffer buffer = ByteBuffer.allocate(START_CODE.length + body.length);
        buffer.put(START_CODE).put(body);
        buffer.flip();
        return buffer;
    }
}
