// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.model;

/**
 * Never set here; getters give defaults, the SDK's are filled from ads.
 */
public class SASAdElement {
    private String clickUrl;
    private String clickPixelUrl;
    private boolean closeOnClick;
    private int portraitWidth, portraitHeight, landscapeWidth, landscapeHeight;
    private long adDuration;

    public String getClickUrl() { return clickUrl; }
    public String getClickPixelUrl() { return clickPixelUrl; }
    public boolean isCloseOnClick() { return closeOnClick; }
    public int getPortraitWidth() { return portraitWidth; }
    public int getPortraitHeight() { return portraitHeight; }
    public int getLandscapeWidth() { return landscapeWidth; }
    public int getLandscapeHeight() { return landscapeHeight; }
    public long getAdDuration() { return adDuration; }
}
