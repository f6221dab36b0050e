package player;

import android.content.Context;

import androidx.annotation.Nullable;

import adcontent.MediaAsset;
import logging.Logger;

/**
 * Makes the player of a video ad media (VPAID media have their own player).
 */
public final class NativePlayerFactory {

    private NativePlayerFactory() {
    }

    /**
     * @param isDefaultVast whether the ad is the placement's default one, which starts on its own
     * @return null when the media has no url
     */
    @Nullable
    public static NativePlayer create(Context context, @Nullable MediaAsset asset, PlayerCallbacks callbacks, boolean isDefaultVast) {
        if (asset == null || asset.url == null || asset.url.isEmpty()) {
            Logger.warning("NativePlayerFactory", "No media to play");
            return null;
        }
        ExoNativePlayer player = new ExoNativePlayer(context, asset, callbacks);
        player.setAutoStart(isDefaultVast);
        return player;
    }
}
