// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served): no ad is ever served.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private int loadVideoTimeout = 8000;
    private boolean enablePreloading;

    public int getLoadVideoTimeout() {
        return loadVideoTimeout;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }

    public boolean getEnablePreloading() {
        return enablePreloading;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }
}
