/*
 * Groups beans under a category id string in a Guava multimap, so one id maps to an ordered list
 * of JVBean values, and pairs that grouping with an action event. Callers fill categories with
 * setData, read them with getData or keys, and can narrow them with filterValues. Parceling turns
 * the multimap into a Bundle holding one ArrayList per key, then rebuilds an ArrayListMultimap
 * from it.
 */
package com.quabezo.models.api.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.quabezo.models.api.JVEvent;
import com.quabezo.models.events.api.JVActionEvent;

import java.util.ArrayList;
import java.util.Collection;

public class Summary implements JVEvent, Parcelable {

    private Multimap<String, JVBean> mCategories;

    private JVActionEvent mActionEvent;

    public Summary() {
        mCategories = ArrayListMultimap.create();
    }

    private Summary(Multimap<String, JVBean> categories, JVActionEvent actionEvent) {
        this.mCategories = categories;
        this.mActionEvent = actionEvent;
    }

    /**
     * Wraps a Guava filtered view of the source multimap rather than a copy. Later changes to the
     * source show through, values that fail the predicate stay hidden, and the action event object
     * is shared.
     */
    public static Summary filterValues(Summary summary, Predicate<? super JVBean> predicate) {
        return new Summary(Multimaps.filterValues(summary.mCategories, predicate), summary.mActionEvent);
    }

    @Override
    public JVActionEvent getActionEvent() {
        return mActionEvent;
    }

    public Multimap<String, JVBean> getCategories() {
        return mCategories;
    }

    /**
     * The cast is unchecked, so T is whatever the caller asks for, and a wrong type fails only
     * when an element is used. An unknown id gives an empty collection; null comes back only when
     * mCategories is null.
     */
    public <T extends JVBean> Collection<T> getData(@NonNull String categoryId) {
        if (mCategories != null) {
            return (Collection<T>) mCategories.get(categoryId);
        }
        return null;
    }

    public boolean isEmpty() {
        return mCategories == null || mCategories.isEmpty();
    }

    public Collection<String> keys() {
        return mCategories == null ? null : mCategories.keySet();
    }

    @Override
    public void setActionEvent(JVActionEvent actionEvent) {
        this.mActionEvent = actionEvent;
    }

    /**
     * Replaces every value under categoryId with items, so an empty collection removes the key. A
     * null map or null items leaves the summary unchanged.
     */
    public void setData(@NonNull String categoryId, Collection<? extends JVBean> items) {
        if (mCategories != null && items != null) {
            mCategories.replaceValues(categoryId, items);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null map is written as a null bundle. Keys whose collection is empty do not appear in
        // keySet, so only non-empty categories are written.
        if (mCategories == null) {
            dest.writeBundle(null);
        } else {
            final Bundle bundle = new Bundle();
            for (String key : mCategories.keySet()) {
                Collection<JVBean> categories = mCategories.get(key);
                bundle.putParcelableArrayList(key, categories == null ? null : new ArrayList<JVBean>(categories));
            }
            dest.writeBundle(bundle);
        }
    }

    protected Summary(Parcel in) {
        // The JVBean class loader lets the Bundle unmarshal the stored beans. A null bundle leaves
        // mCategories null, matching the null written for a null map.
        Bundle b = in.readBundle(JVBean.class.getClassLoader());
        if (b != null) {
            mCategories = ArrayListMultimap.create();
            for (String key : b.keySet()) {
                ArrayList data = b.getParcelableArrayList(key);
                if (data != null) {
                    mCategories.putAll(key, data);
                }
            }
        }
    }

    /**
     * check if there are no categories or if the given category has no items
     *
     * @param data the category key
     * @return true if the summary or the given category is empty
     */
    public boolean isEmpty(String data) {
        return mCategories == null || mCategories.isEmpty() || mCategories.get(data).isEmpty();
    }

    public static final Creator<Summary> CREATOR = new Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel source) {
            return new Summary(source);
        }

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };
}
