package preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;

/**
 * The engine's settings: the name it shows to receivers, the mirroring resolution and quality,
 * microphone and resolution-compatibility switches, and the start of the last session.
 */
public class AppPreferences {
    private static final String FILE = "m360_preferences";
    private static final String KEY_NAME = "name";
    private static final String KEY_WIDTH = "resolution_width";
    private static final String KEY_HEIGHT = "resolution_height";
    private static final String KEY_QUALITY = "quality";
    private static final String KEY_MICROPHONE = "record_microphone";
    private static final String KEY_RES_COMPAT = "resolution_compatibility";
    private static final String KEY_SCREEN_OFF = "screen_off_allowed";
    private static final String KEY_SESSION_START = "session_start";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getName() {
        return preferences.getString(KEY_NAME, Build.MODEL);
    }

    public void setName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }

    public Point getResolution() {
        return new Point(preferences.getInt(KEY_WIDTH, 1280), preferences.getInt(KEY_HEIGHT, 720));
    }

    public int getQuality() {
        return preferences.getInt(KEY_QUALITY, 0);
    }

    public void setRecordMicrophone(boolean enable) {
        preferences.edit().putBoolean(KEY_MICROPHONE, enable).apply();
    }

    public void setResCompatibilityMode(boolean enable) {
        preferences.edit().putBoolean(KEY_RES_COMPAT, enable).apply();
    }

    public boolean isScreenOffAllowed() {
        return preferences.getBoolean(KEY_SCREEN_OFF, false);
    }

    public void markSessionStart() {
        preferences.edit().putLong(KEY_SESSION_START, System.currentTimeMillis()).apply();
    }
}
