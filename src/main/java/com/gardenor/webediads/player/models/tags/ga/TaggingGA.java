package com.gardenor.webediads.player.models.tags.ga;

import com.gardenor.webediads.player.layers.Layer;
import com.gardenor.webediads.player.layers.PostrollPlayerLayer;
import com.gardenor.webediads.player.layers.PrerollPlayerLayer;

/**
 * Google Analytics event names of the player: one category per step, and one action per viewing
 * milestone (a percentage from PercentTracking).
 */
public final class TaggingGA {

    private TaggingGA() {
    }

    /** The category of the events a layer raises: its step, named as the layers name it in their own tags. */
    public static String getCategory(Layer layer) {
        if (layer instanceof PrerollPlayerLayer) {
            return Preroll.CATEGORY;
        }
        if (layer instanceof PostrollPlayerLayer) {
            return Postroll.CATEGORY;
        }
        return Content.CATEGORY;
    }

    private static String progressAction(String prefix, int percent) {
        return prefix + " " + percent + "%";
    }

    public static final class Preroll {
        public static final String CATEGORY = "video-preroll";

        public static final class Actions {
            public static String getAction(int percent) {
                return progressAction(CATEGORY, percent);
            }
        }
    }

    public static final class Content {
        public static final String CATEGORY = "video-player";

        public static final class Actions {
            public static String getAction(int percent) {
                return progressAction(CATEGORY, percent);
            }
        }
    }

    public static final class Postroll {
        public static final String CATEGORY = "video-postroll";
    }
}
