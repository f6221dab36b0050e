package tv.melsadex.adserver.parser.json;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;

/**
 * One ad of the ad server's JSON answer: its type ("VastXml" or "DisplayXml"), the creative
 * document and the settings that shape the ad's controls.
 */
public class JsonAdData
{

    @SerializedName(value = "type")
    private String mType;

    @SerializedName(value = "content")
    private String mContent;

    @SerializedName(value = "settings")
    private JsonAdSettings mSettings;

    public JsonAdData()
    {
    }

    public JsonAdData(String type, String content, @Nullable JsonAdSettings settings)
    {
        mType = type;
        mContent = content;
        mSettings = settings;
    }

    /**
     * Returns null for a blank or malformed answer.
     */
    @Nullable
    public static JsonAdData fromJson(@Nullable String json)
    {
        if (json == null || json.trim().isEmpty())
            return null;
        try
        {
            return new Gson().fromJson(json, JsonAdData.class);
        }
        catch (JsonParseException e)
        {
            return null;
        }
    }

    public String getType()
    {
        return mType;
    }

    public String getContent()
    {
        return mContent;
    }

    @Nullable
    public JsonAdSettings getSettings()
    {
        return mSettings;
    }
}
