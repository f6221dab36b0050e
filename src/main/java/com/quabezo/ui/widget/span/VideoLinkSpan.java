/*
 * Opens a video link when clicked, unless a spoiler hides it. In that case the click goes to the
 * linked SwitchSpan, which reveals the spoiler. The type string picks the route: the "video" type
 * goes to Navigator.openUri as a parsed Uri, and every other value goes to openVideoUrl as the raw
 * string. Only the URI, type, hidden flag and origin are written to a Parcel. The activity and the
 * switch span must be set again after restoring.
 */
package com.quabezo.ui.widget.span;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ClickableSpan;
import android.view.View;

import java.lang.ref.WeakReference;

import deeplink.Navigator;

public class VideoLinkSpan extends ClickableSpan implements ContextDependantSpan, CustomParcelableSpan, SpoilableClickableSpan {

    /**
     * Accepted values for mType; only JV is checked in onClick, and the others take the default
     * route.
     */
    public @interface Type {
        String JV = "video";
        String YOUTUBE = "youtube";
        String DAILYMOTION = "dailymotion";
    }

    private String mUri;
    @Type
    private String mType;
    private boolean mHidden;
    private WeakReference<Activity> mContext;
    private SpoilerSpan.SwitchSpan mSpoilerSwitchSpan;
    private String mOriginScreen;

    public VideoLinkSpan(Activity context, @Type String type, String uri, String origin) {
        mContext = new WeakReference<>(context);
        mType = type;
        mUri = uri;
        mOriginScreen = origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SpoilerSpan.SwitchSpan getSpoilerSwitchSpan() {
        return mSpoilerSwitchSpan;
    }

    @Override
    public void onClick(View view) {
        // While hidden, a click reveals the spoiler rather than opening the video; with no switch
        // span set, nothing happens.
        if (mHidden) {
            if (mSpoilerSwitchSpan != null) {
                mSpoilerSwitchSpan.onClick(view);
            }
        } else {
            // The activity is held weakly, so a collected or unset activity makes the click a
            // no-op.
            if (mContext != null && mContext.get() != null) {
                // For example, type "video" opens through Uri.parse(mUri), while "youtube",
                // "dailymotion" or a null type use openVideoUrl.
                if (Type.JV.equals(mType)) {
                    Navigator.openUri(mContext.get(), Uri.parse(mUri), mOriginScreen);
                } else {
                    Navigator.openVideoUrl(mContext.get(), mUri, mOriginScreen);
                }
            }
        }
    }

    @Override
    public void setContext(Activity context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void setHiddenBySpoiler(boolean hidden) {
        mHidden = hidden;
    }

    @Override
    public void setSpoilerSwitchSpan(SpoilerSpan.SwitchSpan switchSpan) {
        mSpoilerSwitchSpan = switchSpan;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: uri, type, hidden as 1 or 0, origin.
        dest.writeString(this.mUri);
        dest.writeString(this.mType);
        dest.writeInt(this.mHidden ? 1 : 0);
        dest.writeString(mOriginScreen);
    }

    /**
     * mContext and mSpoilerSwitchSpan stay null here until setContext and setSpoilerSwitchSpan are
     * called.
     */
    protected VideoLinkSpan(Parcel in) {
        this.mUri = in.readString();
        this.mType = in.readString();
        this.mHidden = in.readInt() == 1;
        mOriginScreen = in.readString();
    }

    public static final Parcelable.Creator<VideoLinkSpan> CREATOR = new Parcelable
            .Creator<VideoLinkSpan>() {
        @Override
        public VideoLinkSpan createFromParcel(Parcel source) {
            return new VideoLinkSpan(source);
        }

        @Override
        public VideoLinkSpan[] newArray(int size) {
            return new VideoLinkSpan[size];
        }
    };

    @Override
    public int getSpanTypeId() {
        return 8;
    }
}
