package device;

import android.content.Context;
import android.provider.Settings;

import com.galsario.fulong.DeviceUuid;
import com.galsario.fulong.HwAddressUtil;

import java.util.Locale;

/**
 * Identity of this device as the engine gives it to receivers, all taken from ANDROID_ID: the
 * device id (12 hex digits, sent as X-Apple-Device-ID and in "hello"), the hardware address and
 * the token for mirror assist.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = HwAddressUtil.formatHwAddress(androidId != null ? androidId : "");
        return id.toUpperCase(Locale.US);
    }

    public static String getHardwareAddress(Context context) {
        return HwAddressUtil.getHwAddress(context);
    }

    public static String getAssistToken(Context context) {
        return DeviceUuid.getUniqueId(context);
    }
}
