/*
 * Holds end-screen settings that Gson fills through the SerializedName keys. Defaults cover a
 * replay button, a call button, automatic close, a countdown of 6 and the simple type. The
 * five-argument constructor overrides only the defaults whose argument is non-null. The button
 * setters pass their argument to copy on the existing button objects instead of reassigning the
 * fields, so the getters keep returning the same instances.
 */
package tv.melsadex.adserver.adData.setting.components;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the final screen viewed by the end-user.
 */
public class EndScreen
{

    public EndScreen()
    {
    }

    /**
     * Null arguments keep the field defaults, so new EndScreen(null, null, null, 3, null) changes
     * only the countdown to 3.
     */
    public EndScreen(EndscreenReplayButton replayButton,
                     EndscreenCallButton callButton,
                     Boolean autoclose,
                     Integer countdown,
                     String type)
    {
        if (replayButton != null)
            mReplayButton = replayButton;
        if (callButton != null)
            mCallButton = callButton;
        if (autoclose != null)
            mAutoclose = autoclose;
        if (countdown != null)
            mCountdown = countdown;
        if (type != null)
            mType = type;
    }

    public static final String CALL_TYPE_BOOK_NOW = "bookNow";
    public static final String CALL_TYPE_CONTACT_US = "contactUs";
    public static final String CALL_TYPE_DOWNLOAD = "download";
    public static final String CALL_TYPE_LEARN_MORE = "learnMore";
    public static final String CALL_TYPE_SHOP_NOW = "shopNow";
    public static final String CALL_TYPE_SUBSCRIBE = "subscribe";
    public static final String CALL_TYPE_WATCH_MORE = "watchMore";

    /**
     * This is the value mType holds when neither the JSON nor the constructor supplies a type,
     * because Gson keeps field initializers for missing keys.
     */
    public static final String TYPE_SIMPLE = "simple";

    /**
     * Define the end-screen replay elements
     */
    @SerializedName(value = "replayButton")
    private
    EndscreenReplayButton mReplayButton = new EndscreenReplayButton();

    /**
     * Define the end-screen call to action
     */
    @SerializedName(value = "callButton")
    private
    EndscreenCallButton mCallButton = new EndscreenCallButton();

    /**
     * Manage end-screen close mode (automatic/manual)
     */
    @SerializedName(value = "autoClose")
    private
    Boolean mAutoclose = Boolean.TRUE;

    /**
     * Manage duration before close
     */
    @SerializedName(value = "countdown")
    private
    int mCountdown = 6;

    @SerializedName(value = "type")
    private
    String mType = TYPE_SIMPLE;

    /**
     * Can return null after setAutoclose(null).
     */
    public Boolean getAutoclose()
    {
        return mAutoclose;
    }

    public EndscreenCallButton getCallButton()
    {
        return mCallButton;
    }

    public int getCountdown()
    {
        return mCountdown;
    }

    public EndscreenReplayButton getReplayButton()
    {
        return mReplayButton;
    }

    @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
    public String getType()
    {
        return mType;
    }

    @SuppressWarnings("unused")
    public void setAutoclose(Boolean autoclose)
    {
        // Accepts null, unlike the constructor, which ignores a null autoclose.
        mAutoclose = autoclose;
    }

    @SuppressWarnings("unused")
    public void setCallButton(@Nullable EndscreenCallButton callButton)
    {
        // Delegates to copy on the current button instead of reassigning the field, and passes the
        // @Nullable argument to copy as it is.
        mCallButton.copy(callButton);
    }

    @SuppressWarnings("unused")
    public void setCountdown(int countdown)
    {
        mCountdown = countdown;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setReplayButton(@Nullable EndscreenReplayButton replayButton)
    {
        // Follows the same copy-in-place rule as setCallButton.
        mReplayButton.copy(replayButton);
    }

    @SuppressWarnings("unused")
    public void setType(String type)
    {
        this.mType = type;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString()
    {
        // Lists all five fields by field name; each button is printed through its own toString.
        final StringBuilder sb = new StringBuilder("EndScreen{");
        sb.append("mReplayButton=").append(mReplayButton);
        sb.append(" mCallButton=").append(mCallButton);
        sb.append(" mAutoclose=").append(mAutoclose);
        sb.append(" mCountdown=").append(mCountdown);
        sb.append(" mType=").append(mType).append('}');
        return sb.toString();
    }
}
