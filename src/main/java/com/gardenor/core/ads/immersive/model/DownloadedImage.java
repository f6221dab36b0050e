/*
 * A downloaded image file carrying its width and height along with the stored path kept by
 * DownloadedAsset.
 */
package com.gardenor.core.ads.immersive.model;

public class DownloadedImage extends DownloadedAsset {
    private final int width;
    private final int height;

    public DownloadedImage(String path, int width, int height) {
        super(path);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
