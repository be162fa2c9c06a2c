package com.galsario.codec.nal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/** The encoder's codec config (SPS and PPS in Annex B) split as AppService's stream callback reads it. */
public class NalParserTest {

    private static byte[] body(ByteBuffer unit) {
        unit.position(NalParser.START_CODE.length);
        byte[] bytes = new byte[unit.remaining()];
        unit.get(bytes);
        return bytes;
    }

    @Test
    public void splitsUnitsAtFourAndThreeByteStartCodesKeepingInnerZeros() throws Exception {
        byte[] stream = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 1, 0x68, (byte) 0xce, 0, 0};
        NalParser parser = new NalParser(new ByteArrayInputStream(stream));
        NalParser.NalUnit unit = new NalParser.NalUnit();

        assertArrayEquals(new byte[]{0x67, 0x42, 0, 0x1f}, body(parser.readNext(unit)));
        assertEquals(7, unit.type);
        assertArrayEquals(new byte[]{0x68, (byte) 0xce}, body(parser.readNext(unit)));
        assertEquals(8, unit.type);
        assertNull(parser.readNext(unit));
    }
}
