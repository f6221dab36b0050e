/*
 * A downloaded video file that also keeps the path of its thumbnail next to the video's own path.
 */
package com.gardenor.core.ads.immersive.model;

public class DownloadedVideo extends DownloadedAsset {
    private final String thumbPath;

    public DownloadedVideo(String path, String thumbPath) {
        super(path);
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
