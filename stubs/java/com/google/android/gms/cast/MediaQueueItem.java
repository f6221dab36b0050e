// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;
    /**
     * Defaults to false here, whereas in the Cast SDK autoplay starts out true.
     */
    private boolean autoplay;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
