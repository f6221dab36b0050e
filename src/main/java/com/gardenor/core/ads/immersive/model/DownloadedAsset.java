package com.gardenor.core.ads.immersive.model;

/**
 * A downloaded asset and where it is stored.
 */
public abstract class DownloadedAsset {
    private final String path;

    protected DownloadedAsset(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
