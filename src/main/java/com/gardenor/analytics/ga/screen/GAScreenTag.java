/*
 * Sends a screen view hit for screenName, with the common dimensions and metrics of GATag.
 * GAScreenTagBuilder takes the tracker id and the name, and the Parcel form appends screenName
 * after the base fields.
 */
package com.gardenor.analytics.ga.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

/**
 * A Google Analytics screen view hit.
 */
public class GAScreenTag extends GATag {

    public final String screenName;

    public GAScreenTag(GAScreenTagBuilder builder) {
        super(builder);
        screenName = builder.screenName;
    }

    protected GAScreenTag(Parcel in) {
        super(in);
        screenName = in.readString();
    }

    @Override
    public void tag() {
        // The debug log runs before the tracker lookup, so it also records screens that end up not
        // being sent.
        super.tag();
        // Unlike an event, the screen view builder is given no name here; the name reaches the hit
        // through the tracker below.
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        addCustomDimens(screenViewBuilder);
        addMetrics(screenViewBuilder);
        Tracker tracker = getTracker();
        if (tracker != null) {
            // The screen name is set on the tracker, and is kept for the hits that follow.
            tracker.setScreenName(screenName);
            tracker.send(screenViewBuilder.build());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, then screenName, which is the order the Parcel constructor
        // reads them back in.
        super.writeToParcel(dest, flags);
        dest.writeString(screenName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GAScreenTag> CREATOR = new Parcelable.Creator<GAScreenTag>() {
        @Override
        public GAScreenTag createFromParcel(Parcel source) {
            return new GAScreenTag(source);
        }

        @Override
        public GAScreenTag[] newArray(int size) {
            return new GAScreenTag[size];
        }
    };

    public static class GAScreenTagBuilder extends GABuilder<GAScreenTag, GAScreenTagBuilder> {
        private final String screenName;

        /**
         * A null unitId sends through the main tracker.
         */
        public GAScreenTagBuilder(String unitId, String screenName) {
            super(unitId);
            this.screenName = screenName;
        }

        @Override
        public GAScreenTag build() {
            return new GAScreenTag(this);
        }
    }
}
