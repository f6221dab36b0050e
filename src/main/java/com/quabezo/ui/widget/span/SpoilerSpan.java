/*
 * Paints spoiler text in a single grey so it cannot be read while hidden, and provides SwitchSpan,
 * a clickable span that flips its SpoilerSpan's hidden state and posts a ReviewEvent with a
 * content id on the default EventBus. Both classes write their state to a Parcel. A SwitchSpan
 * writes only its content id, so after restoring one, the caller must reattach its spoiler with
 * setSpoilerSpan before it is clicked.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.quabezo.R;

import events.ReviewEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class SpoilerSpan extends CharacterStyle implements CustomParcelableSpan {
    @ColorInt
    protected int mBackgroundColor;
    protected boolean mHidden;

    public SpoilerSpan(Context context) {
        // New spoilers start hidden and use grey_999 for both the text and its background.
        this.mBackgroundColor = ContextCompat.getColor(context, R.color.grey_999);
        this.mHidden = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isHidden() {
        return mHidden;
    }

    protected void switchState() {
        mHidden = !mHidden;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (mHidden) {
            // Giving the text the same colour as its background hides the characters; when shown,
            // the paint is left as it is.
            tp.bgColor = mBackgroundColor;
            tp.setColor(mBackgroundColor);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mBackgroundColor);
        // The Parcel constructor reads these back in the same order; a byte of 1 means hidden.
        dest.writeByte(this.mHidden ? (byte) 1 : (byte) 0);
    }

    protected SpoilerSpan(Parcel in) {
        this.mBackgroundColor = in.readInt();
        this.mHidden = in.readByte() != 0;
    }

    public static class SwitchSpan extends SimpleClickableSpan implements CustomParcelableSpan {

        private SpoilerSpan mSpoilerSpan;
        private int mContentId;

        public SwitchSpan(SpoilerSpan spoilerSpan, int contentId) {
            this.mSpoilerSpan = spoilerSpan;
            this.mContentId = contentId;
        }

        public SpoilerSpan getSpoilerSpan() {
            return mSpoilerSpan;
        }

        @Override
        public void onClick(View view) {
            // The flip takes effect the next time the text is drawn through updateDrawState.
            mSpoilerSpan.switchState();
            EventBus.getDefault().post(new ReviewEvent(mContentId));
        }

        public void setSpoilerSpan(SpoilerSpan spoilerSpan) {
            mSpoilerSpan = spoilerSpan;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mContentId);
        }

        /**
         * Only the content id comes back; mSpoilerSpan stays null until setSpoilerSpan is called.
         */
        protected SwitchSpan(Parcel in) {
            this.mContentId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<SwitchSpan> CREATOR = new Parcelable
                .Creator<SwitchSpan>() {
            @Override
            public SwitchSpan createFromParcel(Parcel source) {
                return new SwitchSpan(source);
            }

            @Override
            public SwitchSpan[] newArray(int size) {
                return new SwitchSpan[size];
            }
        };

        @Override
        public int getSpanTypeId() {
            return 2;
        }
    }
}
