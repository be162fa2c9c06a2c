/*
 * Builds and serializes an H.264 decoder configuration record, and separately rewrites an Annex B
 * byte buffer so that its start codes become length prefixes. Callers set the header fields and
 * add SPS and PPS arrays, then call writeTo, which checks the counts, sizes one buffer with
 * getSize and fills it in record order. The header fields and both lists persist across writes
 * until they are changed or cleared.
 */
package com.galsario.m360;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AVC Decoder Configuration Record as specified in ISO/IEC 14496-15.
 */
public class AvcConfig {
	private final Logger log = LoggerFactory.getLogger("ST-M360");
    private int configurationVersion;
    private int profileIndication;
    private int profileCompatibility;
    private int levelIndication;
    private int lengthSizeMinusOne;
    private List<ByteBuffer> spsList = new ArrayList<ByteBuffer>();
    private List<ByteBuffer> ppsList = new ArrayList<ByteBuffer>();

    /**
     * Scans for the first full match of search that starts in [fromIndex, toIndex - search.length)
     * and returns its start or -1; a match that would begin at toIndex - search.length is not
     * tested.
     */
    private static int indexOfSequence(byte[] source, byte[] search, int fromIndex, int toIndex) {
        int i;
        for (i = fromIndex; i < (toIndex -search.length); i++) {
            boolean found = true;
            for (int j = 0; j < search.length; j++) {
                if (source[i + j] != search[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Each 00 00 00 01 start code is overwritten in place with the big-endian length of the NAL
	 * unit after it. With start codes at 0 and 10 and limit 25, the first unit gets length 10 - 0
	 * - 4 = 6 and the second 25 - 10 - 4 = 11; the buffer size never changes.
	 */
	public static void convertStartCodesToLengths(byte[] data, int offset, int limit) {
    	byte[] startCode = new byte[] {0, 0, 0, 1};
        int startCodeIndex = indexOfSequence(data, startCode, offset, limit);
        while (startCodeIndex != -1) {
            // Searching from startCodeIndex + 4 skips the current code, whose bytes are only
            // overwritten afterwards.
            int nextStartCodeIndex = indexOfSequence(data, startCode, startCodeIndex + 4, limit);
            int length = nextStartCodeIndex != -1 ? nextStartCodeIndex - startCodeIndex : limit
                    - startCodeIndex;
            length -= startCode.length;
            data[startCodeIndex] = (byte) ((length >> 24) & 0xFF);
            data[startCodeIndex + 1] = (byte) ((length >> 16) & 0xFF);
            data[startCodeIndex + 2] = (byte) ((length >> 8) & 0xFF);
            data[startCodeIndex + 3] = (byte) (length & 0xFF);
            startCodeIndex = nextStartCodeIndex;
        }
    }    
    
    /**
     * Seven fixed bytes (six header bytes plus the PPS count), plus a 2-byte length and the data
     * for each parameter set; one 10-byte SPS and one 4-byte PPS give 7 + 12 + 6 = 25.
     */
    public int getSize() {
        int size = 7;
        for (ByteBuffer sps : spsList) {
            size += 2 + sps.array().length;
        }
        for (ByteBuffer pps : ppsList) {
            size += 2 + pps.array().length;
        }
        return size;
    }

    public void setProfileCompatibility(int profileCompatibility) {
    	this.profileCompatibility = profileCompatibility;
    }
    
    public void writeTo(OutputStream out) throws IOException {
    	// The SPS count must fit the 5-bit field written below, so it must be 1 to 31; the PPS
    	// count takes a whole byte, so 1 to 255.
    	if (spsList.size() == 0 || spsList.size() > 31) {
    		throw new IOException("SPS invalid");
    	}
    	if (ppsList.size() == 0 || ppsList.size() > 255) {
    		throw new IOException("PPS invalid");
    	}
    	byte[] buf = new byte[getSize()];
    	int index = 0;
    	buf[index++] = (byte) (configurationVersion & 0xff);
    	buf[index++] = (byte) (profileIndication & 0xff);
    	buf[index++] = (byte) (profileCompatibility & 0xff);
    	buf[index++] = (byte) (levelIndication & 0xff);
    	// The upper six bits are fixed to 1 and only the low two bits of lengthSizeMinusOne are
    	// kept, so a value of 3 gives 0xFF.
    	buf[index++] = (byte) ((0xfc) | (lengthSizeMinusOne & 0x03));
    	// Three fixed 1 bits above the 5-bit SPS count; a single SPS gives 0xE1.
    	buf[index++] = (byte) ((0xe0) | (spsList.size() & 0x1f));
        for (ByteBuffer sps : spsList) {
        	byte[] array = sps.array();
        	buf[index++] = (byte) ((array.length >> 8) & 0xff);
        	buf[index++] = (byte) ((array.length & 0xff));
        	System.arraycopy(array, 0, buf, index, array.length);
        	index += array.length;
        }
    	buf[index++] = (byte) (ppsList.size() & 0xff);
        for (ByteBuffer pps : ppsList) {
        	byte[] array = pps.array();
        	buf[index++] = (byte) ((array.length >> 8) & 0xff);
        	buf[index++] = (byte) ((array.length & 0xff));
        	System.arraycopy(array, 0, buf, index, array.length);
        	index += array.length;
        }
        // With a null stream the record is still built and checked but nothing is written.
        if (out != null) out.write(buf, 0, index);
    }
    
    /**
     * The whole array wrapped here is what writeTo copies later, so changes made to it before
     * writing show up in the output.
     */
    public void addPps(byte[] pps) {
    	ppsList.add(ByteBuffer.wrap(pps));
    }

    /**
     * Only the parameter set lists are emptied; the header fields keep their values.
     */
    public void clear() {
    	spsList.clear();
    	ppsList.clear();
    }
    
    public void setLevelIndication(int levelIndication) {
    	this.levelIndication = levelIndication;
    }
    
    public void addSps(byte[] sps) {
    	spsList.add(ByteBuffer.wrap(sps));
    }

	public void setLengthSizeMinusOne(int lengthSizeMinusOne) {
		this.lengthSizeMinusOne = lengthSizeMinusOne;
	}

    public void setProfileIndication(int profileIndication) {
    	this.profileIndication = profileIndication;
    }
    
    public void setConfigurationVersion(int configurationVersion) {
    	this.configurationVersion = configurationVersion;
    }    
}
