/*
 * Holds the user's two newsletter choices. They are read from JSON or parceled, and can be changed
 * through setters. Both default to false.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The user's newsletter choices: the editorial letter and the partners' offers. */
public class NewsLetters implements Parcelable {
    @SerializedName("editorial")
    private boolean mEditorial;
    @SerializedName("partners")
    private boolean mPartners;

    /**
     * Needed for JSON parsing; both choices start as false.
     */
    public NewsLetters() {
    }

    public boolean hasSubscribedToEditorialNewsletter() {
        return mEditorial;
    }

    public void setEditorialNewsletterSubscription(boolean subscribed) {
        mEditorial = subscribed;
    }

    public boolean hasSubscribedToPartnersNewsletter() {
        return mPartners;
    }

    public void setPartnersNewsletterSubscription(boolean subscribed) {
        mPartners = subscribed;
    }

    protected NewsLetters(Parcel in) {
        // Reads in the order that writeToParcel writes them: editorial, then partners. Any value
        // other than 0 is true.
        mEditorial = in.readInt() != 0;
        mPartners = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0, editorial first; reading relies on this order.
        dest.writeInt(mEditorial ? 1 : 0);
        dest.writeInt(mPartners ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsLetters> CREATOR = new Creator<NewsLetters>() {
        @Override
        public NewsLetters createFromParcel(Parcel in) {
            return new NewsLetters(in);
        }

        @Override
        public NewsLetters[] newArray(int size) {
            return new NewsLetters[size];
        }
    };
}
