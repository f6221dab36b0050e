/*
 * Groups the dimension and metric slot configurations that CustomDimensions and CustomMetrics
 * consult through PlayerParams. Either part may be null, and the has methods report which parts
 * are present. Parcelling nests both parts as Parcelables, dimensions first and metrics second.
 */
package com.gardenor.webediads.player.models.tags.ga;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleAnalyticsIds implements Parcelable {
    public static final Creator<GoogleAnalyticsIds> CREATOR = new Creator<GoogleAnalyticsIds>() {
        @Override
        public GoogleAnalyticsIds createFromParcel(Parcel in) {
            return new GoogleAnalyticsIds(in);
        }

        @Override
        public GoogleAnalyticsIds[] newArray(int size) {
            return new GoogleAnalyticsIds[size];
        }
    };
    private CustomDimensionsIds customDimensionsIds;
    private CustomMetricsIds customMetricsIds;

    /**
     * Either argument may be null. A null part makes the matching value class drop puts and return
     * its unknown value.
     */
    public GoogleAnalyticsIds(CustomDimensionsIds customDimensionsIds, CustomMetricsIds customMetricsIds) {
        this.customDimensionsIds = customDimensionsIds;
        this.customMetricsIds = customMetricsIds;
    }

    /**
     * Reads dimensions then metrics, matching writeToParcel. Each part's own class loader is
     * passed so readParcelable can load its class and CREATOR.
     */
    protected GoogleAnalyticsIds(Parcel in) {
        customDimensionsIds = in.readParcelable(CustomDimensionsIds.class.getClassLoader());
        customMetricsIds = in.readParcelable(CustomMetricsIds.class.getClassLoader());
    }

    public CustomDimensionsIds getCustomDimensionsIds() {
        return customDimensionsIds;
    }

    public CustomMetricsIds getCustomMetricsIds() {
        return customMetricsIds;
    }

    /**
     * Tests only for null, so a present object whose slots are all -1 still returns true.
     */
    public boolean hasCustomDimensionsIds() {
        return getCustomDimensionsIds() != null;
    }

    public boolean hasCustomMetricsIds() {
        return getCustomMetricsIds() != null;
    }

    public void setCustomDimensionsIds(CustomDimensionsIds customDimensionsIds) {
        this.customDimensionsIds = customDimensionsIds;
    }

    public void setCustomMetricsIds(CustomMetricsIds customMetricsIds) {
        this.customMetricsIds = customMetricsIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null part, writeParcelable writes a null marker, which the Parcel constructor
        // turns back into null.
        dest.writeParcelable(customDimensionsIds, flags);
        dest.writeParcelable(customMetricsIds, 0);
    }
}
