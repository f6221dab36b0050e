/*
 * Maps each ad placement to its format id, page id, master flag and sponsored-content flag, and
 * turns it into EasySmartArgs. Both toSmartArgs overloads end in the List version, which adds the
 * shared SITE_ID and any targets.
 */
package com.quabezo.models.ads;

import com.gardenor.core.ads.smart.models.EasySmartArgs;

import java.util.Arrays;
import java.util.List;

public enum LegacyAdKey {

    HP_SPONSO_TAB(29925, 541257, false, true),
    HP_SPONSO_TAB_NATIVE(31587, 541257, false),
    BOTTOM_NAV_SPONSO(25020, 541266, true, true);

    public static final int SITE_ID = 71798;

    private int mFormatId ;

    private int mProdPageId;

    private boolean mMaster;

    private boolean mSponsoredContent;

    /**
     * Defaults sponsoredContent to false, as for HP_SPONSO_TAB_NATIVE, which passes only three
     * values.
     */
    LegacyAdKey(int formatId, int prodPageId, boolean master) {
        this(formatId, prodPageId, master, false);
    }

    LegacyAdKey(int formatId, int prodPageId, boolean master, boolean sponsoredContent) {
        mFormatId = formatId;
        mProdPageId = prodPageId;
        mMaster = master;
        mSponsoredContent = sponsoredContent;
    }

    public int getPageId() {
        return mProdPageId;
    }

    public boolean isSponsoredContent() {
        return mSponsoredContent;
    }

    public EasySmartArgs toSmartArgs(String[] targets) {
        // A null array stays null rather than becoming an empty list, so the List overload skips
        // targets.
        return toSmartArgs(targets == null ? null : Arrays.asList(targets));
    }

    public EasySmartArgs toSmartArgs(List<String> targets) {
        EasySmartArgs.Builder builder = EasySmartArgs.Builder.with(getPageId(), mFormatId).master(mMaster).siteId(SITE_ID);

        // With null targets, builder.targets is never called.
        if (targets != null) {
            builder.targets(targets);
        }

        return builder.build();
    }
}
