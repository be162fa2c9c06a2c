/*
 * Checks per-card licences stored as JSON in the "CardsLicense" preference, as a map from card
 * name to Boolean. A card counts as unlicensed only when the map holds false for it; for example,
 * {"A":false,"B":true} gives false for "A" and true for "B" or for any name not listed.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    public boolean isKindOfCardLicensed(Context context, String cardName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", 0);
        String hashMapString = sharedPreferences.getString("CardsLicense", "");
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Boolean>>() {}.getType();
        try {
            HashMap<String, Boolean> licensedCards = gson.fromJson(hashMapString, type);
            // A null or empty map, or a name absent from it, falls through to the licensed result.
            if (licensedCards!=null) {
                if (licensedCards.size() > 0) {
                    Boolean licensed = licensedCards.get(cardName);
                    if (licensed != null) {
                        if (!licensed) {
                            return false;
                        }
                    }
                }
            }
        } catch (JsonSyntaxException jse) {
            // Malformed JSON is only logged, and the card is treated as licensed.
            FileLog.i(TAG, "fromJson: " + jse.getLocalizedMessage());
        }
        return true;
    }
}
