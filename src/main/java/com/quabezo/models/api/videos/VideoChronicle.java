/*
 * Specialises Video with an integer that Gson reads from the JSON field "chronicle" and that
 * getShow returns. Its parcel form is the complete Video parcel followed by this one int.
 * writeToParcel and the Parcel constructor therefore call Video first and handle mShow last.
 * CREATOR rebuilds instances as VideoChronicle rather than Video.
 */
package com.quabezo.models.api.videos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoChronicle extends Video {

    protected static final String FIELD_SHOW = "chronicle";

    @SerializedName(FIELD_SHOW)
    private int mShow;

    public int getShow() {
        return mShow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last because Video.writeToParcel fills the parcel first.
        dest.writeInt(this.mShow);
    }

    public VideoChronicle() {
    }

    protected VideoChronicle(Parcel in) {
        super(in);
        this.mShow = in.readInt();
    }

    public static final Parcelable.Creator<VideoChronicle> CREATOR = new Parcelable.Creator<VideoChronicle>() {
        @Override
        public VideoChronicle createFromParcel(Parcel source) {
            return new VideoChronicle(source);
        }

        @Override
        public VideoChronicle[] newArray(int size) {
            return new VideoChronicle[size];
        }
    };
}
