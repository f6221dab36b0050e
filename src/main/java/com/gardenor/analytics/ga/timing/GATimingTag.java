/*
 * Builds and sends one Google Analytics timing hit, and lets the tag be passed through a Parcel.
 * The nested Builder collects the unit id, category, variable name, value and an optional label.
 * build() turns those into a tag, and Builder.tag() builds and sends in one step. tag() runs the
 * base GATag work first, fills a TimingBuilder, adds the inherited custom dimensions and metrics,
 * and sends the hit through the tracker. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.gardenor.analytics.ga.timing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

public class GATimingTag extends GATag {

    public String category;
    public long value;
    public String name;
    public String label;

    public GATimingTag(Builder builder) {
        super(builder);
        category = builder.category;
        value = builder.value;
        name = builder.name;
        label = builder.label;
    }

    @Override
    public void tag() {
        super.tag();
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(value)
                .setVariable(name);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the hit without a
        // label.
        if(!TextUtils.isEmpty(label)) {
            timingBuilder.setLabel(label);
        }
        // Dimensions and metrics from the base class go onto this same builder before build(), so
        // they ride on this hit.
        addCustomDimens(timingBuilder);
        addMetrics(timingBuilder);
        getTracker().send(timingBuilder.build());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is base-class fields first, then category, value, name, label; the Parcel
        // constructor below must read in exactly this order or the fields come back swapped.
        super.writeToParcel(dest, flags);
        dest.writeString(this.category);
        dest.writeLong(this.value);
        dest.writeString(this.name);
        dest.writeString(this.label);
    }

    protected GATimingTag(Parcel in) {
        super(in);
        this.category = in.readString();
        this.value = in.readLong();
        this.name = in.readString();
        this.label = in.readString();
    }

    public static final Parcelable.Creator<GATimingTag> CREATOR = new Parcelable.Creator<GATimingTag>() {
        @Override
        public GATimingTag createFromParcel(Parcel source) {
            return new GATimingTag(source);
        }

        @Override
        public GATimingTag[] newArray(int size) {
            return new GATimingTag[size];
        }
    };

    public static class Builder extends GABuilder<GATimingTag, Builder> {
        private String category;
        private long value;
        private String name;
        private String label;

        public Builder(String unitId, Category category, String name, long value) {
            // Uses the Category's categoryName as the category string, so a null Category throws
            // NullPointerException here.
            this(unitId, category.categoryName, name, value);
        }

        public Builder(String unitId, String category, String name, long value) {
            super(unitId);
            this.category = category;
            this.value = value;
            this.name = name;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        @Override
        public void tag() {
            // Each call builds a fresh tag, so calling this twice sends two separate hits.
            build().tag();
        }

        @Override
        public GATimingTag build() {
            return new GATimingTag(this);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
