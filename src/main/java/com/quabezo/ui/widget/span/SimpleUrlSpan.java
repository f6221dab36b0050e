/*
 * A clickable span that opens a URI through Navigator, passing along the origin screen string.
 * While a spoiler hides it, a click is forwarded to the linked switch span and nothing is opened.
 * The activity is held weakly. After unparceling it stays empty until setContext supplies one. The
 * Parcel holds the URI, the hidden flag and the origin string.
 */
package com.quabezo.ui.widget.span;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.lang.ref.WeakReference;

import deeplink.Navigator;

public class SimpleUrlSpan extends SimpleClickableSpan implements ContextDependantSpan,
        CustomParcelableSpan,
        SpoilableClickableSpan {
    /**
     * Starts as an empty reference rather than null, so the Parcel constructor leaves a usable
     * value and onClick only has to check the referent.
     */
    private WeakReference<Activity> mContext = new WeakReference<>(null);
    private Uri mUri;
    private String mOriginScreen;
    private boolean mHidden;

    private SpoilerSpan.SwitchSpan mSpoilerSwitchSpan;

    public SimpleUrlSpan(Activity context, Uri uri, String originScreen) {
        mContext = new WeakReference<>(context);
        mUri = uri;
        mOriginScreen = originScreen;
    }

    @Override
    public int getSpanTypeId() {
        return SpanUtils.SIMPLE_URL;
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
    public SpoilerSpan.SwitchSpan getSpoilerSwitchSpan() {
        return mSpoilerSwitchSpan;
    }

    @Override
    public void onClick(View widget) {
        // When hidden, the click reveals the spoiler instead of opening the URI; without a switch
        // span it does nothing.
        if (mHidden) {
            if (mSpoilerSwitchSpan != null) {
                mSpoilerSwitchSpan.onClick(widget);
            }
            return;
        }

        if (mContext.get() != null) {
            Navigator.openUri(mContext.get(), mUri, mOriginScreen);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mUri, 0);
        dest.writeInt(this.mHidden ? 1 : 0);
        dest.writeString(this.mOriginScreen);
    }

    protected SimpleUrlSpan(Parcel in) {
        // Reads the URI, the hidden flag and the origin string in the order writeToParcel wrote
        // them.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mHidden = in.readInt() == 1;
        this.mOriginScreen = in.readString();
    }

    public static final Parcelable.Creator<SimpleUrlSpan> CREATOR = new Parcelable.Creator<SimpleUrlSpan>() {
        @Override
        public SimpleUrlSpan createFromParcel(Parcel source) {
            return new SimpleUrlSpan(source);
        }

        @Override
        public SimpleUrlSpan[] newArray(int size) {
            return new SimpleUrlSpan[size];
        }
    };
}
