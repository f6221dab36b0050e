// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.model;

import android.view.View;

public class SASNativeAdElement {
    public static class ImageElement {
        private final String url;
        private final int width, height;

        public ImageElement(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() { return url; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    private String title, subtitle, body, calltoAction, sponsored, clickUrl;
    private ImageElement icon, coverImage;

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getBody() { return body; }
    public String getCalltoAction() { return calltoAction; }
    public String getSponsored() { return sponsored; }
    public String getClickUrl() { return clickUrl; }
    public ImageElement getIcon() { return icon; }
    public ImageElement getCoverImage() { return coverImage; }

    /**
     * Empty here, so a registered view counts no impression or click, as the SDK's does.
     */
    public void registerView(View view) {}
    public void unregisterView(View view) {}
    public void triggerClickCount() {}
    public void triggerImpressionCount() {}
}
