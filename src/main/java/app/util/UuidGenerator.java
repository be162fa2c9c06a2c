/*
 * Groups unrelated static helpers: picking the server URL, formatting a byte range as hex, and two
 * boolean flags packed into the shared static int flags. The setters and getters work on distinct
 * bits, so either flag can change without disturbing the other.
 */
package app.util;

import java.util.Locale;

public class UuidGenerator {

    /**
     * isPartnerBuild returns true, so this yields URL_PARTNER.
     */
    public static final String getServerUrl() {
        return UuidGenerator.isPartnerBuild() ? URL_PARTNER : URL_QA;
    }

    public static String formatHex(byte[] aBuffer, int aOffset, int aLen) {
        // Never read past the end of the buffer
        int count = Math.min(aLen, aBuffer.length - aOffset);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(String.format(Locale.US, "%02x", aBuffer[aOffset + i]));
            // A newline follows every 16th byte and a space follows the others. trim then drops
            // the final separator.
            sb.append((i + 1) % 16 == 0 ? "\n" : " ");
        }
        return sb.toString().trim();
    }

    public static final int FLAG_BIT_1 = 1 << 0;
    public static final int FLAG_BIT_2 = 1 << 1;

    public static int flags = 0;

    public static final boolean DEBUG = false;

    public static final String URL_QA = "https://qa-api.vendor.example";
    public static final String URL_PRODUCTION = "https://api.vendor.example";
    public static final String URL_PARTNER = "https://partner-api.vendor.example";

    public static boolean isPartnerBuild() {
        return true;
    }

    public static final void setFlagBit1(boolean bit) {
       // Sets or clears only bit 0 and leaves the other bits of flags unchanged.
       flags = bit ? flags | FLAG_BIT_1 : flags & ~FLAG_BIT_1;
    }

    public static final void setFlagBit2(boolean bit) {
        flags = bit ? flags | FLAG_BIT_2 : flags & ~FLAG_BIT_2;
    }
    
    public static final boolean isFlagBit1() {
        // True only when bit 0 is set, whatever other bits hold.
        return (FLAG_BIT_1 == (flags & FLAG_BIT_1 ));
    }

    public static final boolean isFlagBit2() {
        return (FLAG_BIT_2 == (flags & FLAG_BIT_2 ));
    }

}
