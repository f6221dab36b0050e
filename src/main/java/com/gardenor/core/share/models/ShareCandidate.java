/*
 * Value holder pairing a share target's icon with its ShareCandidateInfo for one list row.
 */
package com.gardenor.core.share.models;

import android.graphics.drawable.Drawable;

public class ShareCandidate {

    private Drawable mIcon;
    private ShareCandidateInfo mInfos;

    public ShareCandidate(Drawable icon,
                          ShareCandidateInfo infos
    ) {
        mIcon = icon;
        mInfos = infos;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public ShareCandidateInfo getInfos() {
        return mInfos;
    }
}
