/*
 * Carries the intent being shared and, when known, the target chosen for it to an OnShareListener.
 * The single-argument constructor leaves the target info null, which is why getInfos is nullable.
 */
package com.gardenor.core.share.models;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EasyShareEvent {

    private Intent mSharedIntent;
    private ShareCandidateInfo mSharingInfos;

    public EasyShareEvent(@NonNull Intent sharedIntent) {
        this(sharedIntent, null);
    }

    public EasyShareEvent(@NonNull Intent sharedIntent,
                          @Nullable ShareCandidateInfo infos) {
        mSharedIntent = sharedIntent;
        mSharingInfos = infos;
    }

    @Nullable
    public ShareCandidateInfo getInfos() {
        return mSharingInfos;
    }

    @NonNull
    public Intent getSharedIntent() {
        return mSharedIntent;
    }
}
