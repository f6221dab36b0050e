/*
 * Immutable value holder: the constructor sets all six attributes once, without checks or
 * defaults, and each has a getter.
 */
package vast;

/**
 * One linear MediaFile of a VAST creative.
 */
public class VastMediaFile {
    private final String url;
    private final String type;
    /**
     * VastAdModel.selectMediaFile skips files whose delivery is "streaming" (in any case), as it
     * does those whose type isn't video/mp4.
     */
    private final String delivery;
    private final int width;
    private final int height;
    private final int bitrate;

    public VastMediaFile(String url, String type, String delivery, int width, int height, int bitrate) {
        this.url = url;
        this.type = type;
        this.delivery = delivery;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDelivery() {
        return delivery;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }
}
