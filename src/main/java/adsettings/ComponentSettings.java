package adsettings;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;
import tv.melsadex.adserver.adData.setting.components.CloseButton;
import tv.melsadex.adserver.adData.setting.components.Component;
import tv.melsadex.adserver.adData.setting.components.Credits;

/**
 * Which components an ad shows. It works on the component objects of ValueSettings, so what it
 * shows or hides is what the views bind.
 */
public class ComponentSettings {

    private final ValueSettings.Values values;

    public ComponentSettings(ValueSettings.Values values) {
        this.values = values;
    }

    /**
     * Applies the display flags of the "components" JSON ({"name": {"display": bool}} or
     * {"name": bool}); absent names keep the flag the values gave. A skip offset (ms, -1 for
     * none) makes the close button show once it is reached.
     */
    public void loadComponents(@Nullable JsonObject components, long skipOffsetMillis) {
        if (components != null) {
            applyDisplay(components, "label", values.label);
            applyDisplay(components, "timer", values.timer);
            applyDisplay(components, "progressBar", values.progressBar);
            applyDisplay(components, "soundButton", values.soundButton);
            applyDisplay(components, "closeButton", values.closeButton);
            applyDisplay(components, "callToAction", values.callToAction);
            applyDisplay(components, "credits", values.credits);
            applyDisplay(components, "brandLogo", values.brandLogo);
            applyDisplay(components, "clickButton", values.clickButton);
            applyDisplay(components, "callButton", values.callButtonPanel.callButton);
        }
        if (skipOffsetMillis >= 0) {
            values.closeButton.setDisplay(true);
            values.closeButton.setCountdown((int) (skipOffsetMillis / 1000));
        }
    }

    private static void applyDisplay(JsonObject components, String name, Component component) {
        JsonElement element = components.get(name);
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonPrimitive()) {
            component.setDisplay(element.getAsBoolean());
        } else if (element.isJsonObject() && element.getAsJsonObject().has("display")) {
            component.setDisplay(element.getAsJsonObject().get("display").getAsBoolean());
        }
    }

    public Component getClickButton() {
        return values.clickButton;
    }

    public CallButtonPanel getCallButtonPanel() {
        return values.callButtonPanel;
    }

    public BrandLogo getBrandLogo() {
        return values.brandLogo;
    }

    public Credits getCredits() {
        return values.credits;
    }

    public CloseButton getCloseButton() {
        return values.closeButton;
    }

    /** The panel of the call button shown over the ad. */
    public static class CallButtonPanel {
        Component callButton = new Component();

        public Component getCallButton() {
            return callButton;
        }
    }
}
