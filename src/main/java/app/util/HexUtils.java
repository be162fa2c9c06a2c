/*
 * Formats bytes as upper-case hex, either singly or as a dump laid out with bytesPerLine bytes per
 * line.
 */
package app.util;

public abstract class HexUtils {

    /**
     * Shared and mutable, and read by toHexDump on every call.
     */
    public static int bytesPerLine = 16;

    public static String toHex(final byte input) {
        StringBuilder result = new StringBuilder();

        // Masking with 0xFF stops sign extension, so -1 gives "FF" rather than "FFFFFFFF". Padding
        // turns 5 into "05".
        String hex = Integer.toHexString((int) input & 0xFF).toUpperCase();
        if (hex.length() < 2)
            hex = "0" + hex;
        result.append(hex);

        return result.toString();
    }

    public static String toHexDump(final byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int line = 0; line < bytes.length; line++) {
            result.append(HexUtils.toHex(bytes[line]) + " ");
            // With 16 bytes per line, a newline follows bytes 16, 32, … and a tab follows bytes 8,
            // 24, …. Every byte keeps its trailing space.
            if (line > 0 && (line + 1) % HexUtils.bytesPerLine == 0) { // Newline at the end of each line
                result.append("\n");
            } else if ((line + 1) % (HexUtils.bytesPerLine / 2) == 0) { // Tab in the middle of each line
                result.append("\t");
            }
        }
        return result.toString();
    }

}
