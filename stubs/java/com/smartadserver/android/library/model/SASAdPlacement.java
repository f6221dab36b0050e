// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.model;

public class SASAdPlacement {
    private final long siteId;
    private final String pageId;
    private final long formatId;
    private final String keywordTargeting;
    private final boolean master;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting, boolean master) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
    }

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
        this(siteId, pageId, formatId, keywordTargeting, true);
    }

    public long getSiteId() { return siteId; }
    public String getPageName() { return pageId; }
    public long getFormatId() { return formatId; }
    public String getKeywordTargeting() { return keywordTargeting; }
    public boolean isMaster() { return master; }

    @Override
    public String toString() {
        return "SASAdPlacement{" + siteId + "/" + pageId + "/" + formatId + ", '" + keywordTargeting + "'}";
    }
}
