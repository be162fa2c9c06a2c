/*
 * Derives a device identifier by MD5-hashing the Android settings ID and returning the digest as
 * 32 lowercase hex characters. It returns null if any step throws.
 */
package com.galsario.fulong;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUuid {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    public static String getUniqueId(Context context) {
        String uniqueId = null;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // This uses the platform default charset. A null ID throws here and ends in the catch,
            // so the method returns null.
            digester.update(androidId.getBytes());
            byte[] bytes = digester.digest();
            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // %02x treats a byte as unsigned, so -1 gives "ff" and 10 gives "0a", keeping
                // every byte at two characters.
                strBuffer.append(String.format(Locale.US, "%02x", bytes[i]));
            }
            uniqueId = strBuffer.toString();
        } catch (Exception e) {
            logger.error("Generate uniqueId failed, androidId:{}", androidId);
            logger.error("Exception\n", e);
        }
        return uniqueId;
    }
}
