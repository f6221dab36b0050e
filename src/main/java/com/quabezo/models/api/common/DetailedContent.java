/*
 * Adds a details object of type U to Content and extends both transfer forms by putting the
 * details after what Content writes: an extra details key in the Bundle and a final parcelable in
 * the Parcel stream. Reading runs Content's own logic first and then takes the details, so the
 * write and read sides must keep the same order.
 */
package com.quabezo.models.api.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.details.Details;

import java.util.Collections;
import java.util.List;

public class DetailedContent<T extends Parcelable, U extends Details> extends Content<T> {

    private final static String FIELD_DETAILS = "details";

    /**
     * static variables
     */

    private final static DetailedContent EMPTY_CONTENT = new DetailedContent(null, Collections.emptyList(), null);

    /**
     * Members
     */
    @SerializedName(FIELD_DETAILS)
    protected U mDetails;

    /**
     * Public methods
     */

    public static <T extends Parcelable, U extends Details> DetailedContent<T, U> emptyDetailedContent() {
        // Returns the same shared instance on every call, with null paging and details and an
        // empty list.
        return EMPTY_CONTENT;
    }

    @Nullable
    public static <T extends Parcelable, U extends Details> DetailedContent<T, U> fromParcelableWithDetails(@Nullable Parcelable parcelable, @NonNull Class<T> itemClass) {
        DetailedContent<T, U> result = null;
        Content<T> content = Content.fromParcelable(parcelable, itemClass);
        if (content != null) {
            // Content.fromParcelable is non-null only for a Bundle, so this cast always succeeds;
            // the details are then cast to U without a check.
            Details details = ((Bundle) parcelable).getParcelable(FIELD_DETAILS);
            result = new DetailedContent<>(content.getPaging(), content.getData(), (U) details);
        }
        return result;
    }

    @Nullable
    public static <T extends Parcelable, U extends Details> DetailedContent<T, U> readContent(@NonNull Parcel in, @NonNull Class<T> itemClass, @NonNull Class<U> detailsClass) {
        boolean hasContent = in.readInt() != 0;
        return hasContent ? new DetailedContent<>(in, itemClass, detailsClass) : null;
    }

    @Nullable
    public static <T extends Parcelable, U extends Details> Parcelable toParcelable(@Nullable DetailedContent<T, U> content) {
        Bundle bundle = (Bundle) Content.toParcelable(content);
        if (bundle != null) {
            // bundle is non-null only when content was non-null, so this never dereferences a null
            // content.
            bundle.putParcelable(FIELD_DETAILS, content.mDetails);
        }
        return bundle;
    }

    public static <T extends Parcelable, U extends Details> void writeContent(@NonNull Parcel dest, int flags, @Nullable DetailedContent<T, U> content) {
        Content.writeContent(dest, flags, content);
        // Details are appended only after a non-null content, matching readContent, which reads
        // them only when the presence flag is set.
        if (content != null) {
            dest.writeParcelable(content.mDetails, flags);
        }
    }

    private DetailedContent(Parcel in, Class<T> itemClass, Class<U> detailClass) {
        super(in, itemClass);
        // This runs after super has consumed the flag-guarded paging and items, so the details
        // must be the last value written.
        mDetails = in.readParcelable(detailClass.getClassLoader());
    }

    public DetailedContent(Paging paging, List<T> items, U details) {
        super(paging, items);
        mDetails = details;
    }

    public DetailedContent() {
        super();
    }

    @Nullable
    public U getDetails() {
        return mDetails;
    }

    public void setDetails(U details) {
        mDetails = details;
    }

}
