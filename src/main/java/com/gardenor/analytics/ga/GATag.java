/*
 * Holds what every Google Analytics hit shares: the tracker id, the custom dimensions and the
 * metrics, copied from a GABuilder or read back from a Parcel. A subclass's tag() calls this tag()
 * first, which only logs in debug, then builds its own hit, passes it through addCustomDimens and
 * addMetrics, and sends it to getTracker(). The parcel layout is unitId, then the dimension count
 * and its index/value pairs, then the metric count and its pairs; subclasses write their own
 * fields after these, so both constructors and writeToParcel must keep this order.
 */
package com.gardenor.analytics.ga;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.GoogleAnalyticsUtil;
import com.gardenor.analytics.TagConfig;
import com.gardenor.analytics.logging.GALogging;

/**
 * A Google Analytics hit with its tracker, custom dimensions and metrics. Subclasses send their
 * own hit type in tag(), after calling this one.
 */
public abstract class GATag implements Parcelable {

    public final String unitId;
    public final SparseArray<String> customDimens;
    public final SparseArray<Float> metrics;

    protected GATag(GABuilder<?, ?> builder) {
        unitId = builder.unitId;
        // SparseArray.clone gives the tag its own maps, so later calls on the same builder do not
        // change a tag already built.
        customDimens = builder.customDimens.clone();
        metrics = builder.metrics.clone();
    }

    protected GATag(Parcel in) {
        unitId = in.readString();
        customDimens = new SparseArray<>();
        // Each loop reads the count written by writeToParcel and counts down, reading one key and
        // one value per round; a count of 0 reads nothing.
        for (int i = in.readInt(); i > 0; i--) {
            customDimens.put(in.readInt(), in.readString());
        }
        metrics = new SparseArray<>();
        for (int i = in.readInt(); i > 0; i--) {
            metrics.put(in.readInt(), in.readFloat());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitId);
        dest.writeInt(customDimens.size());
        for (int i = 0; i < customDimens.size(); i++) {
            dest.writeInt(customDimens.keyAt(i));
            dest.writeString(customDimens.valueAt(i));
        }
        dest.writeInt(metrics.size());
        for (int i = 0; i < metrics.size(); i++) {
            dest.writeInt(metrics.keyAt(i));
            dest.writeFloat(metrics.valueAt(i));
        }
    }

    /**
     * The tracker of unitId, or the main tracker when unitId is null.
     */
    protected Tracker getTracker() {
        return unitId == null ? GoogleAnalyticsUtil.getMainGoogleAnalyticsTracker()
                : GoogleAnalyticsUtil.getGoogleAnalyticsTracker(unitId);
    }

    protected void addCustomDimens(HitBuilders.HitBuilder<?> builder) {
        for (int i = 0; i < customDimens.size(); i++) {
            builder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
        }
    }

    protected void addMetrics(HitBuilders.HitBuilder<?> builder) {
        for (int i = 0; i < metrics.size(); i++) {
            builder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i));
        }
    }

    /**
     * Forwards the tag to the debug log when debugging is on.
     */
    public void tag() {
        if (TagConfig.DEBUG) {
            GALogging.log(this);
        }
    }
}
