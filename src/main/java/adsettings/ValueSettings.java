/*
 * Reads each component's content, the animation durations and the volume from the ad settings JSON
 * into a fresh Values, using Gson for each key. The new Values replaces the kept one only if every
 * key reads without error. Keys that are absent or JSON null keep the default objects built by
 * Values. The getters all dereference values without a check, so they throw NullPointerException
 * until loadValues has succeeded.
 */
package adsettings;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import logging.Logger;
import tv.melsadex.adserver.adData.setting.components.BrandLogo;
import tv.melsadex.adserver.adData.setting.components.CallToAction;
import tv.melsadex.adserver.adData.setting.components.CloseButton;
import tv.melsadex.adserver.adData.setting.components.Component;
import tv.melsadex.adserver.adData.setting.components.Credits;
import tv.melsadex.adserver.adData.setting.components.EndScreen;
import tv.melsadex.adserver.adData.setting.components.Label;
import tv.melsadex.adserver.adData.setting.components.ProgressBarMelsadex;
import tv.melsadex.adserver.adData.setting.components.SoundButton;
import tv.melsadex.adserver.adData.setting.components.TimerMelsadex;

/**
 * The values of an ad's settings: the content of each component, the animation durations and the
 * sound volume. ComponentSettings shares the same component objects (see getValues).
 */
public class ValueSettings {

    /**
     * One Gson instance is reused for every key; Gson is thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null until the first successful load; a later failed load leaves the previous values in
     * place.
     */
    @Nullable
    private Values values;

    /** False (and nothing kept) when there are no values or they can't be read. */
    public boolean loadValues(@Nullable JsonObject json) {
        // Returns false and keeps any values loaded earlier.
        if (json == null) {
            Logger.logError("ValueSettings", "No values in the ad settings");
            return false;
        }
        try {
            // The values are built into a local object, so an exception thrown partway, for
            // example by a "volume" that is a string, leaves the kept values untouched.
            Values loaded = new Values();
            loaded.label = read(json, "label", Label.class, loaded.label);
            loaded.timer = read(json, "timer", TimerMelsadex.class, loaded.timer);
            loaded.progressBar = read(json, "progressBar", ProgressBarMelsadex.class, loaded.progressBar);
            loaded.soundButton = read(json, "soundButton", SoundButton.class, loaded.soundButton);
            loaded.closeButton = read(json, "closeButton", CloseButton.class, loaded.closeButton);
            loaded.callToAction = read(json, "callToAction", CallToAction.class, loaded.callToAction);
            loaded.credits = read(json, "credits", Credits.class, loaded.credits);
            loaded.brandLogo = read(json, "brandLogo", BrandLogo.class, loaded.brandLogo);
            loaded.endScreen = read(json, "endScreen", EndScreen.class, loaded.endScreen);
            loaded.clickButton = read(json, "clickButton", Component.class, loaded.clickButton);
            // The call button sits inside the final panel, so only its inner component is
            // replaced, read from the top-level "callButton" key.
            loaded.callButtonPanel.callButton = read(json, "callButton", Component.class, loaded.callButtonPanel.callButton);
            loaded.durations = read(json, "durations", Durations.class, loaded.durations);
            loaded.volume = read(json, "volume", Volume.class, loaded.volume);
            values = loaded;
            return true;
        } catch (JsonParseException | IllegalStateException e) {
            // Both exceptions are logged and turned into a false return, so the settings stay
            // usable with what was loaded before.
            Logger.logErrorWithException("ValueSettings", "Unreadable ad settings values", e);
            return false;
        }
    }

    /**
     * A missing or null key returns the fallback object itself. Otherwise Gson builds a new
     * object, and fields the JSON leaves out keep their defaults, because Gson runs a no-argument
     * constructor when there is one. For example, {"expand": 1} gives Durations with expand 1.0
     * and collapse 0.5.
     */
    private static <T> T read(JsonObject json, String key, Class<T> type, T fallback) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        return GSON.fromJson(element, type);
    }

    /** The loaded components; null before loadValues succeeds. */
    @Nullable
    public Values getValues() {
        // Returns the kept object itself, so changes that ComponentSettings makes to it show
        // through every getter here.
        return values;
    }

    public Label getLabelSettings() {
        // Throws NullPointerException before a successful loadValues, as do the other getters.
        return values.label;
    }

    public TimerMelsadex getTimerSettings() {
        return values.timer;
    }

    public ProgressBarMelsadex getProgressBarSettings() {
        return values.progressBar;
    }

    public SoundButton getSoundButtonSettings() {
        return values.soundButton;
    }

    public CloseButton getCloseButtonSettings() {
        return values.closeButton;
    }

    public CallToAction getCallToActionSettings() {
        return values.callToAction;
    }

    public Credits getCreditsSettings() {
        return values.credits;
    }

    public BrandLogo getBrandLogoSettings() {
        return values.brandLogo;
    }

    public EndScreen getEndScreenSettings() {
        return values.endScreen;
    }

    public Durations getDurations() {
        return values.durations;
    }

    public Volume getVolume() {
        return values.volume;
    }

    @Nullable
    public String getBrandLogoUrl() {
        // The url may be null, for instance when "brandLogo" is absent and the default BrandLogo
        // is kept.
        return values.brandLogo.getUrl();
    }

    /** The components of one ad, each with its content and whether it shows. */
    public static class Values {
        Label label = new Label();
        TimerMelsadex timer = new TimerMelsadex();
        ProgressBarMelsadex progressBar = new ProgressBarMelsadex();
        SoundButton soundButton = new SoundButton();
        CloseButton closeButton = new CloseButton();
        CallToAction callToAction = new CallToAction();
        Credits credits = new Credits();
        BrandLogo brandLogo = new BrandLogo();
        EndScreen endScreen = new EndScreen();
        Component clickButton = new Component();
        /**
         * The panel is final so it stays the same object for ComponentSettings; only the call
         * button inside it is replaced.
         */
        final ComponentSettings.CallButtonPanel callButtonPanel = new ComponentSettings.CallButtonPanel();
        Durations durations = new Durations();
        Volume volume = new Volume();
    }

    /** Expand and collapse animation durations, in seconds. */
    public static class Durations {
        /**
         * Both durations default to half a second when "durations" or either of its keys is
         * missing.
         */
        @SerializedName(value = "expand")
        public float mExpand = 0.5f;
        @SerializedName(value = "collapse")
        public float mCollapse = 0.5f;
    }

    /** The starting volume (0 to 1) and the unmute fade, in milliseconds. */
    public static class Volume {
        /**
         * With no "volume" key the ad starts at volume 0 and unmutes without a fade.
         */
        @SerializedName(value = "main")
        public float mMain = 0f;
        @SerializedName(value = "fadeDuration")
        public int mFadeDuration = 0;
    }
}
