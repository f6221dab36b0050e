/*
 * A clickable text span that opens a modal screen through Navigator with the stored arguments.
 * While a spoiler hides it, a click is passed to the linked spoiler switch span instead, so
 * tapping hidden text reveals the spoiler rather than navigating. The activity is held weakly and
 * can be swapped through setContext. A span rebuilt from a Parcel has no activity until setContext
 * is called. The spoiler switch link is not written here; SpanUtils restores it by index.
 */
package com.quabezo.ui.widget.span;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.lang.ref.WeakReference;

import deeplink.Navigator;

public class OpenModalSpan extends SimpleClickableSpan implements ContextDependantSpan,
        CustomParcelableSpan,
        SpoilableClickableSpan {

    /**
     * Held weakly so the span does not keep the activity alive; it stays null after unparceling,
     * which is why onClick checks both the reference and its referent.
     */
    private WeakReference<Activity> mContextRef;
    private Navigator.ModalType mModal;
    private Bundle mFragmentArgs;
    private boolean mHidden;

    private SpoilerSpan.SwitchSpan mSpoilerSwitchSpan;

    public OpenModalSpan(Activity context, Navigator.ModalType modal, Bundle args) {
        mContextRef = new WeakReference<>(context);
        mModal = modal;
        mFragmentArgs = args;
    }

    @Override
    public int getSpanTypeId() {
        return SpanUtils.OPEN_MODAL;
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
        // A hidden span only forwards the click, and never navigates, even when no switch span is
        // linked.
        if (mHidden) {
            if (mSpoilerSwitchSpan != null) {
                mSpoilerSwitchSpan.onClick(widget);
            }
            return;
        }

        if (mContextRef != null && mContextRef.get() != null) {
            Navigator.startModalWithArgs(mContextRef.get(), mModal, mFragmentArgs);
        }
    }

    @Override
    public void setContext(Activity context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null modal; otherwise the enum ordinal, so the decoding depends on the
        // enum's declaration order.
        dest.writeInt(mModal == null ? -1 : mModal.ordinal());
        dest.writeBundle(mFragmentArgs);
        dest.writeInt(mHidden ? 1 : 0);
    }

    protected OpenModalSpan(Parcel in) {
        int modalOrdinal = in.readInt();
        // Reads in the same order writeToParcel wrote, turning the ordinal back into a constant
        // through values(); mContextRef is left null here.
        this.mModal = modalOrdinal == -1 ? null : Navigator.ModalType.values()[modalOrdinal];
        mFragmentArgs = in.readBundle(getClass().getClassLoader());
        this.mHidden = in.readInt() == 1;
    }

    public static final Parcelable.Creator<OpenModalSpan> CREATOR = new Parcelable.Creator<OpenModalSpan>() {
        @Override
        public OpenModalSpan createFromParcel(Parcel source) {
            return new OpenModalSpan(source);
        }

        @Override
        public OpenModalSpan[] newArray(int size) {
            return new OpenModalSpan[size];
        }
    };
}
