/*
 * Maps ad content to its collaborators. createAdContent chooses the subclass from the JSON type
 * string. loadAd later calls createLayoutPicker and createMediaPicker, which test the same
 * subclass so that the renderer and parser match, and the renderer is passed into the parser.
 * Unknown types or subclasses give null, which callers must handle.
 */
package adcontent;

import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.display.DisplayModelFactory;
import ads.display.DisplayRenderer;
import adparse.AdParser;
import adparse.AdRenderer;
import logging.Logger;
import tv.melsadex.adserver.parser.json.JsonAdData;
import vast.VastPicker;
import vast.VastRenderer;

public class AdContentDataFactory {

    @Nullable
    public static AdRenderer createLayoutPicker(@NonNull final AdContentData adContent, final DisplayMetrics metrics)
    {
        if (adContent instanceof VastAdContentData)
        {
            return new VastRenderer(metrics);
        }
        else if (adContent instanceof DisplayAdContentData)
        {
            return new DisplayRenderer(metrics);
        }
        return null;
    }

    @Nullable
    public static AdParser createMediaPicker(@NonNull final AdContentData adContent, final AdRenderer layoutPicker)
    {
        if (adContent instanceof VastAdContentData)
        {
            return new VastPicker(layoutPicker);
        }
        else if (adContent instanceof DisplayAdContentData)
        {
            return new DisplayModelFactory(layoutPicker);
        }
        return null;
    }

    @Nullable
    public static AdContentData createAdContent(final String publisherId, final JsonAdData adData, final AdContentCallback listener)
    {
        // Only the exact, case-sensitive strings "VastXml" and "DisplayXml" are recognised;
        // anything else is logged at debug level and yields null.
        switch (adData.getType())
        {
            case "VastXml":
            {
                return new VastAdContentData(publisherId, adData, listener);
            }
            case "DisplayXml":
            {
                return new DisplayAdContentData(publisherId, adData,listener);
            }
            default:
            {
                Logger.debug("AdContentDataFactory", "Not managed Json ad type:" + adData.getType());
                break;
            }
        }
        return null;
    }
}
