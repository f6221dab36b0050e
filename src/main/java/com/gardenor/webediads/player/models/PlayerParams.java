/*
 * Stores player options in one Bundle under the ARG_ keys, with typed getters, setters and
 * has-checks, so the whole set can be passed as a Bundle and merged with another. Content is a
 * list of ContentMedia plus a current index. getContentMedia reads the item at getVideoPosition,
 * getNextContentMedia and isLastContentMedia compare that index with the list size, and
 * incrementVideoPosition moves it forward. Google Analytics ids sit in a static field shared by
 * all instances rather than in the Bundle, so they are neither carried nor merged with it.
 */
package com.gardenor.webediads.player.models;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.gardenor.webediads.player.models.tags.ga.GoogleAnalyticsIds;

import java.util.ArrayList;

public class PlayerParams
{
    public static final String ARG_CONTENT_MEDIA = "arg_content_media";
    public static final String ARG_ENABLE_LOCAL_PLAYING = "arg_enable_local_playing";
    public static final String ARG_CACHE_DIR = "arg_cache_dir";
    public static final String ARG_VIDEO_FLOATING_TEXT = "arg_video_floating_text";
    public static final String ARG_VIDEO_POST_ROLL_MESSAGE = "arg_video_postroll_message";
    public static final String ARG_VIDEO_ROTATION_REQUIRE_NEW_ADDITIONAL = "arg_video_rotation_require_new_additional";
    public static final boolean DEFAULT_VIDEO_ROTATION_REQUIRE_NEW_ADDITIONAL = false;
    public static final String ARG_VIDEO_CONFIGURATION = "arg_video_configuration";
    public static final String ARG_POSITION_MEDIA = "arg_position_media";
    public static final String ARG_VIDEO_IMAGE_HD_URL = "arg_video_image_hd_url";
    public static final String ARG_VIDEO_IMAGE_LD_URL = "arg_video_image_ld_url";
    public static final String ARG_DEFAULT_VIDEO_QUALITY = "arg_default_video_quality";


    /**
     * Static, so setting it changes what every PlayerParams and PlayerConfig reports.
     */
    private static GoogleAnalyticsIds sGoogleAnalyticsIds;

    private Bundle bundle;

    public PlayerParams()
    {
        this(null);
    }

    public PlayerParams(Bundle bundle)
    {
        // A null bundle is replaced by an empty one, so the field is never null afterwards; a
        // given bundle is used as is, so later writes land in it.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public static GoogleAnalyticsIds getGoogleAnalyticsIds()
    {
        return sGoogleAnalyticsIds;
    }

    public static boolean hasGoogleAnalyticsIds()
    {
        return sGoogleAnalyticsIds != null;
    }

    public static void setGoogleAnalyticsIds(GoogleAnalyticsIds googleAnalyticsIds)
    {
        sGoogleAnalyticsIds = googleAnalyticsIds;
    }

    public void clear()
    {
        if (bundle != null)
        {
            bundle.clear();
        }
    }

    public void enableLocalPlaying(boolean isLocalPlayingEnabled)
    {
        bundle.putBoolean(ARG_ENABLE_LOCAL_PLAYING, isLocalPlayingEnabled);
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    @Nullable
    public String getCacheDir()
    {
        return bundle.getString(ARG_CACHE_DIR);
    }

    public String getChromecastImageHdUrl()
    {
        return bundle.getString(ARG_VIDEO_IMAGE_HD_URL);
    }

    public String getChromecastImageLdUrl()
    {
        return bundle.getString(ARG_VIDEO_IMAGE_LD_URL);
    }

    public ContentMedia getContentMedia(int index)
    {
        // The index must lie within the stored list; getParcelableArrayList returns null when the
        // key is absent.
        return getContentMedias().get(index);
    }

    public ContentMedia getContentMedia()
    {
        // The position defaults to 0, so with none set this is the first media.
        return getContentMedia(getVideoPosition());
    }

    public ArrayList<ContentMedia> getContentMedias()
    {
        return bundle.getParcelableArrayList(ARG_CONTENT_MEDIA);
    }

    @Nullable
    public String getDefaultVideoQuality()
    {
        return bundle.getString(ARG_DEFAULT_VIDEO_QUALITY);
    }

    public String getFloatingText()
    {
        return bundle.getString(ARG_VIDEO_FLOATING_TEXT);
    }

    public ContentMedia getNextContentMedia()
    {
        // Example: three media at position 1 give the media at index 2; at position 2 this returns
        // null.
        if (!isLastContentMedia())
        {
            return getContentMedia(getVideoPosition() + 1);
        }
        return null;
    }

    public UiConfiguration getUiConfiguration()
    {
        // Builds a new UiConfiguration on each call from the nested bundle, which is null when
        // none was set; edits to the result are not stored unless passed back to
        // setUiConfiguration.
        return new UiConfiguration(bundle.getBundle(ARG_VIDEO_CONFIGURATION));
    }

    public String getVideoPostrollMessage()
    {
        return bundle.getString(ARG_VIDEO_POST_ROLL_MESSAGE);
    }

    public int getVideoPosition()
    {
        return bundle.getInt(ARG_POSITION_MEDIA, 0);
    }

    public boolean hasChromecastImageHdUrl()
    {
        return isStringPresent(ARG_VIDEO_IMAGE_HD_URL);
    }

    public boolean hasChromecastImageLdUrl()
    {
        return isStringPresent(ARG_VIDEO_IMAGE_LD_URL);
    }

    public boolean hasContentMedia()
    {
        return isParcelablePresent(ARG_CONTENT_MEDIA);
    }

    public boolean hasFloatingText()
    {
        return isStringPresent(ARG_VIDEO_FLOATING_TEXT);
    }

    public boolean hasPostrollVastUrl()
    {
        // Both VAST checks look only at the current media chosen by getVideoPosition.
        return !TextUtils.isEmpty(getContentMedia().getPostrollVastUrl());
    }

    public boolean hasPrerollVastUrl()
    {
        return !TextUtils.isEmpty(getContentMedia().getPrerollVastUrl());
    }

    public boolean hasUiConfiguration()
    {
        return isBundlePresent(ARG_VIDEO_CONFIGURATION);
    }

    public boolean hasVideoPostrollMessage()
    {
        return isStringPresent(ARG_VIDEO_POST_ROLL_MESSAGE);
    }

    /**
     * go to next content media
     * <p>
     * caution ! make sure it is not the last one before evoking this method
     */
    public void incrementVideoPosition()
    {
        setVideoPosition(getVideoPosition() + 1);
    }

    public boolean isBundlePresent(String key)
    {
        return bundle.containsKey(key) && bundle.getBundle(key) != null;
    }

    /**
     * Check if the current media used is the last one in the list. <br />
     * You can get the current content media by using {@link #getContentMedia()}
     *
     * @return true if the current content media is the last content media of the list
     */
    public boolean isLastContentMedia()
    {
        // Example: a list of 3 with position 2 gives true; with no list stored the result is
        // false.
        return getContentMedias() != null && getVideoPosition() == getContentMedias().size() - 1;
    }

    public boolean isLocalPlayingEnabled()
    {
        return bundle.getBoolean(ARG_ENABLE_LOCAL_PLAYING);
    }

    public boolean isParcelablePresent(String key)
    {
        // Uses the untyped get, so any non-null value under the key counts.
        return bundle.containsKey(key) && bundle.get(key) != null;
    }

    public boolean isRotationRequireNewAdditionalLayout()
    {
        return bundle.getBoolean(ARG_VIDEO_ROTATION_REQUIRE_NEW_ADDITIONAL, DEFAULT_VIDEO_ROTATION_REQUIRE_NEW_ADDITIONAL);
    }

    public boolean isStringPresent(String key)
    {
        // An empty string stored through a setter reads as absent here.
        return bundle.containsKey(key) && bundle.getString(key) != null && !bundle.getString(key).isEmpty();
    }

    public boolean isValid()
    {
        // Validity depends only on the current media, not on the other entries of the list.
        return hasContentMedia() && getContentMedia().isValid();
    }

    public void merge(PlayerParams newParams)
    {
        // putAll copies every key of newParams over this bundle: shared keys take the new values
        // and keys missing there are kept; the static analytics ids are untouched.
        bundle.putAll(newParams.getBundle());
    }

    public void setCacheDir(@Nullable String cacheDir)
    {
        bundle.putString(ARG_CACHE_DIR, cacheDir);
    }

    public void setChromecastImageHdUrl(String chromecastImageHdUrl)
    {
        bundle.putString(ARG_VIDEO_IMAGE_HD_URL, chromecastImageHdUrl);
    }

    public void setChromecastImageLdUrl(String chromecastImageLdUrl)
    {
        bundle.putString(ARG_VIDEO_IMAGE_LD_URL, chromecastImageLdUrl);
    }

    public void setContentMedia(ContentMedia contentMedia)
    {
        // Replaces the whole list with a one-element list; the stored position is left as is, so
        // getContentMedia finds this element only while the position is 0.
        ArrayList<ContentMedia> contentMedias = new ArrayList<>(1);
        contentMedias.add(contentMedia);
        setContentMedias(contentMedias);
    }

    public void setContentMedias(ArrayList<ContentMedia> contentMedias)
    {
        bundle.putParcelableArrayList(ARG_CONTENT_MEDIA, contentMedias);
    }

    public void setDefaultQualityVideo(String defaultQualityVideo)
    {
        bundle.putString(ARG_DEFAULT_VIDEO_QUALITY, defaultQualityVideo);
    }

    public void setFloatingText(String floatingText)
    {
        bundle.putString(ARG_VIDEO_FLOATING_TEXT, floatingText);
    }

    /**
     * Sets whether a new additional layout is required when rotating the device.
     */
    public void setRotationRequireNewAdditionalLayout(boolean enabled)
    {
        bundle.putBoolean(ARG_VIDEO_ROTATION_REQUIRE_NEW_ADDITIONAL, enabled);
    }

    public void setUiConfiguration(UiConfiguration configuration)
    {
        // Stored in the configuration's own Bundle form, so it survives merge and Bundle passing.
        bundle.putBundle(ARG_VIDEO_CONFIGURATION, configuration.toBundle());
    }

    public void setVideoPostrollMessage(String videoPostrollMessage)
    {
        bundle.putString(ARG_VIDEO_POST_ROLL_MESSAGE, videoPostrollMessage);
    }

    public void setVideoPosition(int positionMedia)
    {
        // No range check here; getContentMedia later uses this value as a list index.
        bundle.putInt(ARG_POSITION_MEDIA, positionMedia);
    }

    @Override
    public String toString()
    {
        return "PlayerParams : " +
                "\ncontentMedia : " + getContentMedia().toString() +
                "\nvideoImageHdUrl : " + getChromecastImageHdUrl() +
                "\nvideoFloatingText : " + bundle.getString(ARG_VIDEO_FLOATING_TEXT) +
                "\nvideoPostRollMessage : " + bundle.getString(ARG_VIDEO_POST_ROLL_MESSAGE) + "\n";
    }
}
