/*
 * Holds one page of list items together with an optional Paging and moves it across Android
 * boundaries in two forms: a Bundle under the paging and items keys, and a raw Parcel stream that
 * starts with a presence flag. In both forms each item is written as a JSON string by the app's
 * Gson instance and parsed back with the item class the caller passes in. Each static writer has a
 * matching reader that expects exactly the layout the writer produced, so the two must change
 * together.
 */
package com.quabezo.models.api.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quabezo.JVApplication;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.interfaces.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Content<T extends Parcelable> implements ItemList<T> {

    /**
     * These names are both the Gson JSON field names and the Bundle keys used by toParcelable and
     * fromParcelable, so changing one changes all of them.
     */
    private final static String FIELD_PAGING = "paging";
    private final static String FIELD_ITEMS = "items";

    /**
     * static variables
     */

    private final static Content EMPTY_CONTENT = new Content(null, Collections.emptyList());

    /**
     * Members
     */
    @SerializedName(FIELD_PAGING)
    protected Paging mPaging;

    @SerializedName(FIELD_ITEMS)
    protected List<T> mItems;

    /**
     * Transient, so Gson skips it, and neither the Bundle form nor the Parcel form writes it, so
     * it is always null after a round trip.
     */
    protected transient JVActionEvent mTJVActionEvent;

    /**
     * Public methods
     */

    public static <T extends Parcelable> Content<T> emptyContent() {
        // Every call returns the same instance through an unchecked raw conversion, so its null
        // paging and immutable empty list are shared by all callers.
        return EMPTY_CONTENT;
    }

    @Nullable
    public static <T extends Parcelable> Content<T> fromParcelable(@Nullable Parcelable parcelable, @NonNull Class<T> itemClass) {
        // Only a Bundle is accepted; null or any other Parcelable gives null rather than an empty
        // Content.
        if (parcelable != null && parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            Paging paging = bundle.getParcelable(FIELD_PAGING);
            List<T> items = null;
            // When the items key is absent or holds a null array, items stay null, which matches
            // toParcelable leaving the key out for a null list; an empty array gives an empty
            // list.
            if (bundle.containsKey(FIELD_ITEMS)) {
                String[] jsonsItems = bundle.getStringArray(FIELD_ITEMS);
                if (jsonsItems != null) {
                    items = new ArrayList<>();
                    Gson gson = JVGsonConverter.getGson(JVApplication.appContext);
                    for (String jsonItem : jsonsItems) {
                        T item = gson.fromJson(jsonItem, itemClass);
                        items.add(item);
                    }
                }
            }
            return new Content(paging, items);
        }
        return null;
    }

    /**
     * Counts the items actually held, not the paging total; null content and a null list both give
     * 0.
     */
    public static int getContentCount(Content<?> content) {
        int count = 0;
        List<?> items = Content.getContentData(content);
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    public static <T extends Parcelable> List<T> getContentData(Content<T> content) {
        return content == null ? null : content.getData();
    }

    /**
     * Takes the total from Paging rather than from the list size; it is 0 when content or its
     * paging is null.
     */
    public static int getContentTotalCount(Content<?> content) {
        return content == null ? 0 : content.getPagingCount();
    }

    @Nullable
    public static <T extends Parcelable> Content<T> readContent(@NonNull Parcel in, @NonNull Class<T> itemClass) {
        // The leading int is the flag from writeContent: 0 means null was written, and any other
        // value means paging and items follow.
        boolean hasContent = in.readInt() != 0;
        return hasContent ? new Content<>(in, itemClass) : null;
    }

    @Nullable
    public static <T extends Parcelable> Parcelable toParcelable(@Nullable Content<T> content) {
        Bundle bundle = null;
        if (content != null) {
            bundle = new Bundle();
            bundle.putParcelable(FIELD_PAGING, content.mPaging);
            if (content.mItems != null) {
                String[] jsonsItems = new String[content.mItems.size()];
                for (int i = 0; i < jsonsItems.length; i++) {
                    // Index i of the array holds item i as JSON, so the list order survives the
                    // round trip; for example, 3 items give a String[3].
                    jsonsItems[i] = JVGsonConverter.getGson(JVApplication.appContext).toJson(content.mItems.get(i));
                }
                bundle.putStringArray(FIELD_ITEMS, jsonsItems);
            }
        }
        return bundle;
    }

    public static <T extends Parcelable> void writeContent(@NonNull Parcel dest, int flags, @Nullable Content<T> content) {
        if (content == null) {
            // For null only the 0 flag is written, so readContent consumes one int and stops.
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            // The order is paging first, then the items array, matching the Parcel constructor; a
            // null list is written as a null array and read back as null items.
            dest.writeParcelable(content.mPaging, flags);
            String[] jsonsItems = null;
            if (content.mItems != null) {
                jsonsItems = new String[content.mItems.size()];
                for (int i = 0; i < jsonsItems.length; i++) {
                    jsonsItems[i] = JVGsonConverter.getGson(JVApplication.appContext).toJson(content.mItems.get(i));
                }
            }
            dest.writeStringArray(jsonsItems);
        }
    }

    public Content() {
    }

    public Content(Paging paging, List<T> items) {
        mPaging = paging;
        mItems = items;
    }

    protected Content(Parcel in, Class<T> itemClass) {
        mPaging = in.readParcelable(Paging.class.getClassLoader());
        String[] jsonsItems = in.createStringArray();
        if (jsonsItems != null) {
            mItems = new ArrayList<T>();
            Gson gson = JVGsonConverter.getGson(JVApplication.appContext);
            for (String jsonItem : jsonsItems) {
                T item = gson.fromJson(jsonItem, itemClass);
                mItems.add(item);
            }
        }
    }

    @Nullable
    @Override
    public Paging getPaging() {
        return mPaging;
    }

    @Override
    public List<T> getData() {
        return mItems;
    }

    @Override
    public JVActionEvent getActionEvent() {
        return mTJVActionEvent;
    }

    @Override
    public void setActionEvent(JVActionEvent event) {
        this.mTJVActionEvent = event;
    }

    public int getPagingCount() {
        return (mPaging == null ? 0 : mPaging.getTotalItemCount());
    }

    @Override
    public String toString() {
        return
                FIELD_PAGING + " = " + mPaging + ", " +
                        FIELD_ITEMS + " = " + mItems;
    }

}
