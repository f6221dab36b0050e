/*
 * Wraps one private SharedPreferences file with typed getters and setters, and stores arbitrary
 * objects as JSON through a Gson from JVGsonConverter. The single instance is built on the first
 * request and reused, so the first context passed decides the file and Gson setup from then on.
 * Writes go through apply, which updates memory at once and writes to disk asynchronously. It also
 * copies a fixed set of boolean flags into Crashlytics custom keys.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quabezo.api.utils.JVGsonConverter;

import java.lang.reflect.Type;

/**
 * Manager to handle application preferences
 */
public final class PreferencesManager {

    private static final String logTag = "i";
    private static PreferencesManager instance;
    private final SharedPreferences preferences;
    private final Gson gson;

    /**
     * Keys that reportFlagsToCrashlytics sends; each must be stored as a boolean to be reported.
     */
    private static final String[] flagKeys = new String[]{
            "EXCLUSION_FILTER",
            "FIRST_LAUNCH",
            "NOTIFICATION",
            "OPEN_IN_BROWSER"
    };

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("general_prefs", Context.MODE_PRIVATE);
        gson = JVGsonConverter.getGson(context);
    }

    /**
     * Get the instance of the preferences manager
     *
     * @param context current context
     * @return the instance of the preferences manager
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void reportFlagsToCrashlytics() {
        for (String key : flagKeys) {
            try {
                // An absent key is reported as false; a key stored as another type makes
                // getBoolean throw, which is logged and skipped so the remaining flags are still
                // reported.
                FirebaseCrashlytics.getInstance().setCustomKey(key, getBoolean(key, false));
            } catch (ClassCastException e) {
                Log.w(logTag, "Unable to log key " + key + " because it's not a boolean", e);
            }
        }
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Deprecated
    public <T> T getObject(String key, Type gsonTypeToken) {
        try {
            String json = preferences.getString(key, null);
            if (json == null) return null;
            try {
                return gson.fromJson(json, gsonTypeToken);
            } catch (JsonSyntaxException e) {
                Log.e(logTag, "Unable to deserialize from preferences", e);
                return null;
            } catch (IncompatibleClassChangeError e) {
                Log.e(logTag, "Unable to get serialized object list from preferences", e);
                return null;
            }
        } catch (ClassCastException e) {
            Log.e(logTag, "Unable to get serialized object list from preferences", e);
            return null;
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putObject(String key, Object value) {
        // Serializes with the same Gson that getObject uses, so a value written here reads back
        // when the matching type is given.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
