package adsettings;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * How the ad behaves: how it starts and plays, what the viewport and a touch do, how the sound
 * starts and how the ad ends. Keys absent from the JSON keep the defaults.
 */
public class BehaviorSettings {

    private static final Gson GSON = new Gson();

    private String startMode = "auto";
    @Nullable
    private String touchBehavior;
    /** When playback first starts: "auto", "threshold" (once visible enough) or "click". */
    private String launchMode = "threshold";
    /** When playback resumes: "auto", "threshold" or "click". */
    private String playMode = "threshold";
    /** What leaving the viewport does: "pause" or "none". */
    private String viewportMode = "pause";
    /** When the sound follows visibility: "threshold", or "none". */
    private String soundMode = "none";
    /** What follows the end: "endscreen" or "close". */
    private String endMode = "endscreen";
    /** Visible height, in pixels, from which the ad counts as seen. */
    private int visibilityThreshold = 1;
    private SoundBehavior startSound = new SoundBehavior();
    private SoundBehavior soundButton = new SoundBehavior();

    public void loadBehavior(@Nullable JsonObject behavior) {
        if (behavior == null) {
            return;
        }
        startMode = string(behavior, "startMode", startMode);
        touchBehavior = string(behavior, "touchBehavior", null);
        launchMode = string(behavior, "launch", launchMode);
        playMode = string(behavior, "play", playMode);
        viewportMode = string(behavior, "viewport", viewportMode);
        soundMode = string(behavior, "sound", soundMode);
        endMode = string(behavior, "end", endMode);
        JsonElement threshold = behavior.get("visibilityThreshold");
        if (threshold != null && threshold.isJsonPrimitive()) {
            visibilityThreshold = threshold.getAsInt();
        }
        startSound = sound(behavior, "startSound", startSound);
        soundButton = sound(behavior, "soundButton", soundButton);
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement element = json.get(key);
        return element == null || !element.isJsonPrimitive() ? fallback : element.getAsString();
    }

    private static SoundBehavior sound(JsonObject json, String key, SoundBehavior fallback) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonObject()) {
            return fallback;
        }
        SoundBehavior sound = GSON.fromJson(element, SoundBehavior.class);
        if (sound.mode == null) {
            sound.mode = fallback.mode;
        }
        return sound;
    }

    public String getStartMode() {
        return startMode;
    }

    @Nullable
    public String getTouchBehavior() {
        return touchBehavior;
    }

    public String getLaunchMode() {
        return launchMode;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getViewportMode() {
        return viewportMode;
    }

    public String getSoundMode() {
        return soundMode;
    }

    public String getEndMode() {
        return endMode;
    }

    public int getVisibilityThreshold() {
        return visibilityThreshold;
    }

    public SoundBehavior getStartSound() {
        return startSound;
    }

    public SoundBehavior getSoundButtonSettings() {
        return soundButton;
    }

    /** How the sound behaves: "mute", "unmute" or "countdown" (unmuted after delay seconds). */
    public static class SoundBehavior {
        @SerializedName(value = "mode")
        public String mode = "mute";
        @SerializedName(value = "delay")
        public int delay;
    }
}
