/*
 * Describes one media file of an ad and derives values from it. getUri ensures the URL has an http
 * or https scheme. getAspectRatio gives width over height, except for VPAID assets whose URL
 * contains none of three listed substrings, which get a fixed 16:9.
 */
package adcontent;

import android.net.Uri;

public class MediaAsset {

    public String url;
    public String fileName;
    public String mimeType;
    public String mediaType;
    public int bitrate;
    public boolean scalable;
    public boolean maintainAspectRatio;
    public String apiFramework;
    public int width;
    public int height;

    public MediaAsset()
    {
        this(null, null, 0, 0);
    }

    public MediaAsset(String url, String mimeType, int width, int height) {
        this.url = url;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    private boolean isMelsadexMedia() {
        if (url == null) {
            return false;
        }

        return url.contains("brainient") || url.contains("melsadex") || url.contains("ebuzzing");
    }

    public Uri getUri() {
        String uri = url == null ? "" : url;

        if (url != null && !uri.startsWith("http:") && !uri.startsWith("https:")) {
            uri = "http:" + uri;
        }

        return Uri.parse(uri);
    }

    public float getAspectRatio() {
        if (apiFramework != null && apiFramework.equals("VPAID") && !isMelsadexMedia()) {
            return 16.0f / 9;
        } else {
            // Float division, so 1280x720 gives about 1.78, and a zero height gives Infinity or
            // NaN instead of throwing.
            return ((float) width) / ((float) height);
        }
    }

    @Override
    public String toString() {
        return "" + url;
    }
}
