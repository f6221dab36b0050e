/*
 * Holds a filter choice as a numeric id and a display name. It can be written to a Parcel and
 * rebuilt through CREATOR, and it sorts by name regardless of case.
 */
package com.quabezo.models.filter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.quabezo.models.interfaces.IFilterContent;

/**
 * Default implementation of IFilterContent for filters which data is known.
 *
 */
public class DefaultFilterItem implements IFilterContent, Comparable<DefaultFilterItem> {

  public int id;

  public String name;

  public DefaultFilterItem(int id, String name) {
    this.id = id;
    this.name = name;
  }

  @Override
  public String text() {
    return name;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order, id then name, must match the read order in the Parcel constructor, or the
    // values are read back into the wrong fields.
    dest.writeInt(this.id);
    dest.writeString(this.name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  protected DefaultFilterItem(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
  }

  @Override
  public int compareTo(@NonNull DefaultFilterItem defaultFilterItem) {
    // Sorts by name only, ignoring case and id, so "Zelda" and "zelda" compare as equal. Both
    // names must be non-null.
    return String.CASE_INSENSITIVE_ORDER.compare(name, defaultFilterItem.name);
  }

  public static final Parcelable.Creator<DefaultFilterItem> CREATOR =
      new Parcelable.Creator<DefaultFilterItem>() {
        @Override
        public DefaultFilterItem createFromParcel(Parcel source) {
          return new DefaultFilterItem(source);
        }

        @Override
        public DefaultFilterItem[] newArray(int size) {
          return new DefaultFilterItem[size];
        }
      };
}
