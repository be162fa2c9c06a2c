/*
 * Static helpers that describe the running Android device for identification and logging. The
 * Android ID is read on each call and reshaped into a short hex form, a readable label and an MD5
 * hash. Build fields give the fingerprint and OS version, and the app version is a fixed string.
 * No state is kept besides the shared logger.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galsario.utils.network.HexCodec;

import java.security.MessageDigest;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUtils {
    public static final Logger LOG = LoggerFactory.getLogger("ST-M360");

    /**
     * Joins manufacturer, model, product and device with hyphens in that order.
     */
    public static String getDeviceFingerprint() {
        String ret =
                String.format("%s-%s-%s-%s", Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
                        Build.DEVICE);
        return ret;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public static String getOsVersion() {
        String ret = Build.VERSION.RELEASE;
        return ret;
    }

    public static String getAppVersion(Context context) {
        String ret = "1.2.0.11";
        return ret;
    }

    /**
     * The Android ID is decoded from hex, and at most the first six bytes are kept. A 16-character
     * ID gives 8 bytes, 6 are copied, and the result is re-encoded as 12 hex characters. If the ID
     * decodes to fewer than six bytes, the rest stay zero.
     */
    public static String getCompactDeviceId(Context context) {
        byte[] id = HexCodec.decode(getAndroidId(context));
        byte result[] = new byte[6];
        System.arraycopy(id, 0, result, 0, Math.min(result.length, id.length));
        return HexCodec.encode(result);
    }

    /**
     * Needs an Android ID of at least six characters for the suffix. The %S conversion upper-cases
     * that suffix, so "…a1b2c3" appears as "A1B2C3".
     */
    public static String getDeviceLabel(Context context) {
        String androidId = getAndroidId(context);
        String result = String
                .format(Locale.US, "%s-%s-%S", Build.MANUFACTURER, Build.MODEL,
                        androidId.substring(androidId.length() - 6));
        return result;
    }

    /**
     * The ID's bytes use the platform default charset. The 16-byte MD5 digest becomes 32 lowercase
     * hex characters. Any exception is logged, and null is returned.
     */
    public static String getUniqueId(Context context)  {
        String ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(getAndroidId(context).getBytes());
            byte[] data = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; ++i) {
                sb.append(String.format(Locale.US, "%02x", data[i]));
            }
            ret = sb.toString();
        } catch (Exception e) {
            LOG.error("Generate uniqueId failed", e);
        }
        return ret;
    }
}
