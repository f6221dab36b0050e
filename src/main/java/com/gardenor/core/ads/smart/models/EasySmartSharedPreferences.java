/*
 * Stores the advertising id info as a string in a private SharedPreferences file, through static
 * helpers that each open the file from the given Context.
 */
package com.gardenor.core.ads.smart.models;

import android.content.Context;
import android.content.SharedPreferences;

public class EasySmartSharedPreferences {
    /****************************************/
    /**** GENERIC SHARED PREFS MANAGEMENT ***/
    /****************************************/

    private static final String EASY_SMART_PREFS = "easy_smart_prefs";
    private static final String SMART_ADVERTISING_ID_INFO_KEY = "SMART_ADVERTISING_ID_INFO_KEY";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(EASY_SMART_PREFS, Context.MODE_PRIVATE);
    }

    /*********************/
    /** ADVERTISING ID ***/
    /*********************/

    public static String getAdvertisingIdInfo(Context context) {
        // Returns null when nothing has been stored under the key.
        return getSharedPreferences(context).getString(SMART_ADVERTISING_ID_INFO_KEY, null);
    }

    public static boolean isAdvertisingIdInfoStored(Context context) {
        return getSharedPreferences(context).contains(SMART_ADVERTISING_ID_INFO_KEY);
    }

    public static void storeAdvertisingIdInfo(Context context, String advertisingIdInfo) {
        // apply() writes to disk asynchronously, so the getters see the new value at once, but it
        // may not yet be persisted.
        getSharedPreferences(context).edit().putString(SMART_ADVERTISING_ID_INFO_KEY, advertisingIdInfo).apply();;
    }
}
