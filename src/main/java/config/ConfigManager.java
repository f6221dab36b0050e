package config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * The SDK's remote config, kept between launches: the last JSON saved, e.g.
 * {"features": {"VPAID": true}, "adServerUrl": "..."} (features may also be a list of names).
 */
public final class ConfigManager {

    private static final String PREFS = "melsadex_remote_config";
    private static final String KEY = "config";
    private static ConfigManager instance;

    private final SharedPreferences preferences;
    private JSONObject config;

    private ConfigManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        config = parse(preferences.getString(KEY, null));
    }

    public static synchronized ConfigManager of(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    private static JSONObject parse(@Nullable String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.warning("ConfigManager", "Unreadable remote config: " + e.getMessage());
            return new JSONObject();
        }
    }

    /** Keeps the config when it is a JSON object; anything else is ignored. */
    public synchronized void save(@Nullable String json) {
        JSONObject parsed = parse(json);
        if (parsed.length() == 0) {
            return;
        }
        config = parsed;
        preferences.edit().putString(KEY, json).apply();
    }

    /** Whether the feature is on; off when the config doesn't name it. */
    public synchronized boolean isEnabled(String feature) {
        Object features = config.opt("features");
        if (features instanceof JSONObject) {
            return ((JSONObject) features).optBoolean(feature, false);
        }
        if (features instanceof JSONArray) {
            JSONArray names = (JSONArray) features;
            for (int i = 0; i < names.length(); i++) {
                if (feature.equals(names.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized String getString(String key, String defaultValue) {
        String value = config.optString(key, "");
        return value.isEmpty() ? defaultValue : value;
    }
}
