package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the ad's settings components: whether the component is shown.
 */
public class Component
{

    @SerializedName(value = "display")
    public boolean display;

    public boolean isDisplay()
    {
        return display;
    }

    public void setDisplay(boolean display)
    {
        this.display = display;
    }
}
