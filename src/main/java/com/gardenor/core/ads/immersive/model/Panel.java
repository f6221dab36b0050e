package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One horizontal page of an ad: a looping video ("mediaUrl") with a call to action on top, and a
 * child page below ("bottomAsset"). The position is the panel's index in the ad, not from json.
 */
public class Panel implements Parcelable {
    private transient int position;
    private String mediaUrl;
    private CallToAction callToAction;
    private BottomAsset bottomAsset;

    protected Panel(Parcel in) {
        position = in.readInt();
        mediaUrl = in.readString();
        callToAction = in.readParcelable(CallToAction.class.getClassLoader());
        bottomAsset = in.readParcelable(BottomAsset.class.getClassLoader());
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public CallToAction getCallToAction() {
        return callToAction;
    }

    public BottomAsset getBottomAsset() {
        return bottomAsset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(mediaUrl);
        dest.writeParcelable(callToAction, flags);
        dest.writeParcelable(bottomAsset, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Panel> CREATOR = new Creator<Panel>() {
        @Override
        public Panel createFromParcel(Parcel in) {
            return new Panel(in);
        }

        @Override
        public Panel[] newArray(int size) {
            return new Panel[size];
        }
    };
}
