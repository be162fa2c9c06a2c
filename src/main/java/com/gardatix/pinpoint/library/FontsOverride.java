package com.gardatix.pinpoint.library;

import android.content.Context;
import android.graphics.Typeface;

import com.gardatix.pinpoint.library.utils.FileLog;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

/**
 * Puts the app's font assets in place of the system fonts: a static Typeface field by name
 * (DEFAULT, MONOSPACE, ...) or the system font map by family name (sans-serif, serif, ...).
 */
public final class FontsOverride {

    private static final String TAG = FontsOverride.class.getSimpleName();
    private static final Hashtable<String, Typeface> sCache = new Hashtable<>();

    /** The typeface of a font asset, loaded once. */
    public static Typeface getTypeFace(Context context, String fontAssetName) {
        Typeface typeface = sCache.get(fontAssetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            sCache.put(fontAssetName, typeface);
        }
        return typeface;
    }

    public static void setDefaultFontPreLollipop(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, getTypeFace(context, fontAssetName));
        } catch (ReflectiveOperationException | RuntimeException e) {
            FileLog.w(TAG, "Cannot replace Typeface." + staticTypefaceFieldName + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void replaceFonts(Map<String, Typeface> fonts) {
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            ((Map<String, Typeface>) field.get(null)).putAll(fonts);
        } catch (ReflectiveOperationException | RuntimeException e) {
            FileLog.w(TAG, "Cannot replace the system fonts: " + e);
        }
    }
}
