package network;

/**
 * Keeps a running average of the download bandwidth measured on the app's responses and tells
 * the connection quality from it.
 */
public final class NetworkQualityMonitor {

    private static final NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();
    // transfers smaller than this say more about latency than bandwidth
    private static final long MIN_BYTES = 20_000;
    private static final double WEIGHT = 0.25;

    private double averageKbps = -1;

    private NetworkQualityMonitor() {
    }

    public static NetworkQualityMonitor getInstance() {
        return INSTANCE;
    }

    /** Records one transfer of bytes over milliseconds. */
    public synchronized void addSample(long bytes, long millis) {
        if (bytes < MIN_BYTES || millis <= 0) {
            return;
        }
        double kbps = bytes * 8.0 / millis;
        averageKbps = averageKbps < 0 ? kbps : averageKbps + WEIGHT * (kbps - averageKbps);
    }

    public synchronized NetworkQuality getCurrentQuality() {
        if (averageKbps < 0) return NetworkQuality.UNKNOWN;
        if (averageKbps < 150) return NetworkQuality.POOR;
        if (averageKbps < 550) return NetworkQuality.MODERATE;
        if (averageKbps < 2000) return NetworkQuality.GOOD;
        return NetworkQuality.EXCELLENT;
    }

    public synchronized void reset() {
        averageKbps = -1;
    }
}
