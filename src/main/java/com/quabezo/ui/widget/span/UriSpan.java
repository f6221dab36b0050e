/*
 * Opens a URI through Navigator when clicked, unless a spoiler hides it. In that case the click is
 * passed to the linked SwitchSpan so that the spoiler is revealed first. The activity is held
 * weakly and set either in the constructor or through setContext. A Parcel keeps only the URI, the
 * hidden flag and the origin screen, so setContext and setSpoilerSwitchSpan must be called again
 * after restoring.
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

public class UriSpan extends ClickableSpan implements ContextDependantSpan, CustomParcelableSpan, SpoilableClickableSpan {
    private Uri mUri;
    private boolean mHidden;
    private WeakReference<Activity> mActivity;
    private SpoilerSpan.SwitchSpan mSpoilerSwitchSpan;
    private String mOriginScreen;

    public UriSpan(Activity activity, Uri uri, String origin) {
        mActivity = new WeakReference<>(activity);
        mUri = uri;
        mOriginScreen = origin;
    }

    public UriSpan(Activity activity, String uri, String origin) {
        this(activity, Uri.parse(uri), origin);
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
        // While hidden, a click reveals the spoiler instead of opening the link; with no switch
        // span set, the click does nothing.
        if (mHidden) {
            if (mSpoilerSwitchSpan != null) {
                mSpoilerSwitchSpan.onClick(view);
            }
        } else {
            // If the activity was collected or never set, for example after restoring from a
            // Parcel, the click is ignored.
            if (mActivity != null && mActivity.get() != null) {
                Navigator.openUri(mActivity.get(), mUri, mOriginScreen);
            }
        }
    }

    @Override
    public void setContext(Activity context) {
        mActivity = new WeakReference<>(context);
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
        // The Parcel constructor must read these in this same order: Uri, hidden as 1 or 0,
        // origin.
        dest.writeParcelable(mUri, 0);
        dest.writeInt(mHidden ? 1 : 0);
        dest.writeString(mOriginScreen);
    }

    protected UriSpan(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mHidden = in.readInt() == 1;
        mOriginScreen = in.readString();
    }

    public static final Parcelable.Creator<UriSpan> CREATOR = new Parcelable
            .Creator<UriSpan>() {
        @Override
        public UriSpan createFromParcel(Parcel source) {
            return new UriSpan(source);
        }

        @Override
        public UriSpan[] newArray(int size) {
            return new UriSpan[size];
        }
    };

    @Override
    public int getSpanTypeId() {
        return 13;
    }
}
