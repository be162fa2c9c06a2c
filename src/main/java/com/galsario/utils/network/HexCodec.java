package com.galsario.utils.network;

import java.util.Locale;

/**
 * Bytes to hex text and back (two digits a byte; an odd last digit is dropped).
 */
public class HexCodec {

    public static String encode(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format(Locale.US, "%02x", b));
        }
        return builder.toString();
    }

    public static byte[] decode(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
