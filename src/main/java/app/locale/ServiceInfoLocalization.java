/*
 * Picks a display name for a ServiceInfo. It matches the locales the service has names for against
 * the locale list of the context's configuration, and returns null whenever no name can be chosen.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.mbms.ServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Picks a localized name for a {@link ServiceInfo} using
 * {@link ServiceInfo#getNamedContentLocales()} and {@link ServiceInfo#getNameForLocale(Locale)}.
 */
public final class ServiceInfoLocalization {

    /**
     * Returns the localized service name if available and null if not.
     *
     * Picks the best match according to the context's locales. Returns null
     * below API 28 or if no match is found.
     */
    @SuppressLint("BanTargetApiAnnotation")
    @TargetApi(Build.VERSION_CODES.P)
    @Nullable
    public static CharSequence getLocalizedServiceName(
        @NonNull Context c,
        @NonNull ServiceInfo info)
    {
        // The ServiceInfo locale methods exist only from API 28, and the TargetApi annotation only
        // silences lint, so this runtime check is what protects older devices.
        if (Build.VERSION.SDK_INT < 28) {
            return null;
	}

        LocaleList localeList = c.getResources().getConfiguration().getLocales();
        String[] tags = new String[info.getNamedContentLocales().size()];
        // With no named locales there is nothing to match, so the method returns null before
        // consulting LocaleList.
        if (tags.length == 0) {
            return null;
	}

        int i = 0;
        // Each locale becomes a BCP 47 tag because getFirstMatch takes tags; i fills the array in
        // the order the collection yields.
        for (Locale locale : info.getNamedContentLocales()) {
            tags[i] = locale.toLanguageTag();
            i++;
        }

        // Matching follows the user's preference order: with user locales [fr-FR, en-US] and tags
        // {en-US, de-DE}, fr-FR has no match and en-US is chosen.
        Locale matching = localeList.getFirstMatch(tags);
        if (matching != null) {
            if (info.getNamedContentLocales().contains(matching)) {
                return info.getNameForLocale(matching);
            }
            for (Locale locale : info.getNamedContentLocales()) {
                if (locale.getLanguage().equals(matching.getLanguage())) {
                    return info.getNameForLocale(locale);
                }
            }
	}
        return null;
    }
}
