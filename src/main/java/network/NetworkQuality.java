package network;

/** How fast the connection has been lately (download bandwidth). */
public enum NetworkQuality {
    /** Under 150 kbit/s. */
    POOR,
    /** 150 to 550 kbit/s. */
    MODERATE,
    /** 550 to 2000 kbit/s. */
    GOOD,
    /** Over 2000 kbit/s. */
    EXCELLENT,
    /** Not measured yet. */
    UNKNOWN
}
