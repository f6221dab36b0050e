package com.gardenor.core.ads.immersive.model;

/**
 * A file an ad needs on disk before it can open; asset type 0 is an image, 1 a video.
 */
public class DownloadableAsset {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private final String url;
    private final int assetType;

    public DownloadableAsset(String url, int assetType) {
        this.url = url;
        this.assetType = assetType;
    }

    public String getUrl() {
        return url;
    }

    public int getAssetType() {
        return assetType;
    }
}
