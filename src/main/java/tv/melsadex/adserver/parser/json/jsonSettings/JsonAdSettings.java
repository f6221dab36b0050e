package tv.melsadex.adserver.parser.json.jsonSettings;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The settings part of an ad: the values (texts, durations, volume, component values), the
 * behavior (start, touch and end modes) and which components are shown. Each part is kept as
 * JSON and read by the ad's settings classes.
 */
public class JsonAdSettings
{

    @SerializedName(value = "values")
    public JsonObject mValues;

    @SerializedName(value = "behavior")
    public JsonObject mBehavior;

    @SerializedName(value = "components")
    public JsonObject mComponents;
}
