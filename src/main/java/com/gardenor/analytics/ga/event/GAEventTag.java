/*
 * Carries an event's category, action and label on top of the common GATag data, and sends them as
 * one event hit. GAEventTagBuilder collects them alongside the chained GABuilder calls, and
 * build() makes the tag. The Parcel constructor and writeToParcel handle the three strings after
 * the base fields, in the same order.
 */
package com.gardenor.analytics.ga.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

/**
 * A Google Analytics event hit: category, action and an optional label.
 */
public class GAEventTag extends GATag {

    public final String category;
    public final String action;
    public final String label;

    public GAEventTag(GAEventTagBuilder builder) {
        super(builder);
        category = builder.category;
        action = builder.action;
        label = builder.label;
    }

    protected GAEventTag(Parcel in) {
        super(in);
        category = in.readString();
        action = in.readString();
        label = in.readString();
    }

    @Override
    public void tag() {
        super.tag();
        // super.tag() runs first, so the debug log sees the tag even when no tracker is found and
        // nothing is sent.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        // A null or empty label is left off the hit rather than sent as an empty value.
        if (!TextUtils.isEmpty(label)) {
            eventBuilder.setLabel(label);
        }
        addCustomDimens(eventBuilder);
        addMetrics(eventBuilder);
        Tracker tracker = getTracker();
        // With no tracker for unitId, the hit is dropped without an error.
        if (tracker != null) {
            tracker.send(eventBuilder.build());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: the base fields, then category, action
        // and label.
        super.writeToParcel(dest, flags);
        dest.writeString(category);
        dest.writeString(action);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GAEventTag> CREATOR = new Parcelable.Creator<GAEventTag>() {
        @Override
        public GAEventTag createFromParcel(Parcel source) {
            return new GAEventTag(source);
        }

        @Override
        public GAEventTag[] newArray(int size) {
            return new GAEventTag[size];
        }
    };

    public static class GAEventTagBuilder extends GABuilder<GAEventTag, GAEventTagBuilder> {
        private final String category;
        private final String action;
        private String label;

        public GAEventTagBuilder(String unitId, Category category, String action) {
            // The enum form sends the category's categoryName, so Category.E_COMMERCE goes out as
            // "E-Commerce", not as its constant name.
            this(unitId, category.categoryName, action);
        }

        public GAEventTagBuilder(String unitId, String category, String action) {
            super(unitId);
            this.category = category;
            this.action = action;
        }

        public GAEventTagBuilder label(String label) {
            this.label = label;
            return this;
        }

        @Override
        public GAEventTag build() {
            return new GAEventTag(this);
        }
    }
}
