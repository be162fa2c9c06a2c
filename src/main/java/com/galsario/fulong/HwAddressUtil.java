/*
 * Turns the device's ANDROID_ID into a fixed 12-character string for the hardware address:
 * getHwAddress reads the setting and formatHwAddress cuts or zero-pads it, with twelve zeros as
 * the fallback on failure.
 */
package com.galsario.fulong;

import android.content.Context;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HwAddressUtil {
    public static final String DEFAULT_HW_ADDRESS = "000000000000";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");

    public HwAddressUtil() {
    }

    public static String getHwAddress(Context context) {
        String androidID = null;

        try {
            // Any failure here leaves androidID null, which formatHwAddress turns into the
            // default.
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            LOG.error("Get Settings.Secure string failed\n", ex);
        }

        return formatHwAddress(androidID);
    }

    /**
     * A null id throws on length() and the catch returns the initial zeros. Examples: abc gives
     * abc000000000, a 16-character id keeps its first 12, an empty id gives twelve zeros.
     */
    public static String formatHwAddress(String androidID) {
        String result = "000000000000";

        try {
            // cut to 12 characters or pad the tail with zeros
            if (androidID.length() > 12) {
                result = androidID.substring(0, 12);
            } else {
                StringBuffer strBuffer = new StringBuffer("000000000000");
                strBuffer.replace(0, androidID.length(), androidID);
                result = strBuffer.toString();
            }
        } catch (Exception ex) {
            LOG.error("Generate HW address failed, androidId:{}", androidID);

            LOG.error("Exception\n", ex);
        }

        return result;
    }
}
