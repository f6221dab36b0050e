package tracking;

/**
 * A VAST "progress" tracking event: a URL to hit once playback reaches its offset, which is
 * "start", "end", a time ("HH:mm:ss") or a percentage ("25%").
 */
public class Progression {
    private final String url;
    private final String offset;

    public Progression(String url, String offset) {
        this.url = url;
        this.offset = offset == null ? null : offset.trim();
    }

    public String getUrl() {
        return url;
    }

    public String getOffset() {
        return offset;
    }

    public boolean isStart() {
        return "start".equalsIgnoreCase(offset);
    }

    public boolean isEnd() {
        return "end".equalsIgnoreCase(offset);
    }

    public boolean isPercentOffset() {
        return offset != null && offset.endsWith("%");
    }

    public boolean isTimeOffset() {
        return offset != null && offset.indexOf(':') > 0;
    }
}
