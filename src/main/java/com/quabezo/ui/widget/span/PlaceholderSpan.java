/*
 * An inline image span that reserves a width by height box and fills it with the image loader's
 * placeholder drawable. For videos, a play icon is layered and centred on top of the placeholder.
 * When hidden by a spoiler, it paints a transparent rectangle instead. Without a context it
 * measures as zero width and draws nothing. getSize and draw share one lazily built drawable that
 * is held weakly and rebuilt when it is collected. The URL, smiley flag and final size are only
 * carried for callers. The Parcel keeps all of these except the context, which must be set again.
 */
package com.quabezo.ui.widget.span;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.DynamicDrawableSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;

import app.support.ImageLoader;

import java.lang.ref.WeakReference;

public class PlaceholderSpan extends DynamicDrawableSpan implements ContextDependantSpan,
        CustomParcelableSpan,
        Spoilable {
    private String mUrl;
    private boolean mSmiley;
    private boolean mVideo;
    /**
     * May be null; getFinalSize then falls back to the placeholder's own width and height.
     */
    private Point mFinalSize;

    protected Context mContext;
    protected int mWidth;
    protected int mHeight;

    /**
     * A weak cache, so the drawable can be reclaimed and later rebuilt by getCachedDrawable.
     */
    private WeakReference<Drawable> mDrawableRef;

    private boolean mHidden;

    public PlaceholderSpan(Context context, int width, int height, String url, boolean smiley, boolean video, Point finalSize) {
        super(ALIGN_BASELINE);
        mContext = context == null ? null : context.getApplicationContext();
        mWidth = width;
        mHeight = height;
        mUrl = url;
        mSmiley = smiley;
        mVideo = video;
        mFinalSize = finalSize;
    }

    @Override
    public int getSpanTypeId() {
        return SpanUtils.PLACEHOLDER;
    }

    @Override
    public void setContext(Activity context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns the cached drawable or builds a new one. getDrawable returns null when there is no
     * context, so both callers check mContext first.
     */
    private Drawable getCachedDrawable() {
        Drawable cachedDrawable = null;

        if (mDrawableRef != null) {
            cachedDrawable = mDrawableRef.get();
        }

        if (cachedDrawable == null) {
            cachedDrawable = getDrawable();
            mDrawableRef = new WeakReference<>(cachedDrawable);
        }

        return cachedDrawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        if (mContext != null) {
            Drawable b = getCachedDrawable();
            canvas.save();

            // Moves the drawable so that its bottom meets the line bottom, then lifts it by the
            // descent for baseline alignment. Example: bottom 100, bounds bottom 40, descent 8
            // gives transY 52.
            int transY = bottom - b.getBounds().bottom;

            if (mVerticalAlignment == ALIGN_BASELINE) {
                transY -= paint.getFontMetricsInt().descent;
            }

            canvas.translate(x, transY);

            if (mHidden) {
                // The paint is shared with the text, so its color and style are put back after the
                // transparent fill.
                int prevColor = paint.getColor();
                Paint.Style prevStyle = paint.getStyle();

                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, mWidth, mHeight, paint);
                paint.setStyle(prevStyle);
                paint.setColor(prevColor);
            } else {
                b.draw(canvas);
            }

            canvas.restore();
        }
    }

    @Override
    public void setHiddenBySpoiler(boolean hidden) {
        mHidden = hidden;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable;

        if (mContext == null) {
            return null;
        }

        drawable = ImageLoader.getPlaceholderDrawable(mContext, mWidth, mHeight);
        drawable.setBounds(0, 0, mWidth, mHeight);

        if (mVideo) {
            Drawable videoIcon = ContextCompat.getDrawable(mContext, R.drawable.bt_player_small_off);

            if (videoIcon == null) {
                return drawable;
            }

            // The icon is half the span's width, using integer division, and its height keeps the
            // icon's aspect ratio. Example: mWidth 200 gives width 100; a 48x32 icon gives height
            // 66.67, so the bounds become 100x66.
            float width = mWidth / 2;
            float height = width / ((float) videoIcon.getIntrinsicWidth() / (float) videoIcon.getIntrinsicHeight());

            videoIcon.setBounds(0, 0, (int) width, (int) height);
            drawable = new LayerDrawable(new Drawable[]{drawable, videoIcon});

            // Equal insets centre the icon layer. Example: with mHeight 150, top is (150-66)/2=42
            // and left is (200-100)/2=50.
            int top = (mHeight - (int) height) / 2;
            int left = (mWidth - (int) width) / 2;
            ((LayerDrawable) drawable).setLayerInset(1, left, top, left, top);
        }

        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (mContext == null) {
            return 0;
        }

        Rect d = getCachedDrawable().getBounds();

        if (fm != null) {
            // Makes the line tall enough to hold the whole drawable above the baseline. The
            // returned width is the right edge of the bounds.
            fm.ascent = -d.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return d.right;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isSmiley() {
        return mSmiley;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public Point getFinalSize() {
        return mFinalSize == null ? new Point(mWidth, mHeight) : mFinalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mWidth);
        dest.writeByte(this.mSmiley ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mVideo ? 1 : 0);
        dest.writeParcelable(this.mFinalSize, 0);
        dest.writeInt(this.mHidden ? 1 : 0);
    }

    /**
     * Must read in exactly the order writeToParcel wrote: height before width, and the smiley flag
     * as a byte while the other flags are ints. mContext stays null until setContext.
     */
    protected PlaceholderSpan(Parcel in) {
        this.mUrl = in.readString();
        this.mHeight = in.readInt();
        this.mWidth = in.readInt();
        this.mSmiley = in.readByte() != 0;
        this.mVideo = in.readInt() == 1;
        this.mFinalSize = in.readParcelable(Point.class.getClassLoader());
        this.mHidden = in.readInt() == 1;
    }

    public static final Parcelable.Creator<PlaceholderSpan> CREATOR = new Parcelable.Creator<PlaceholderSpan>() {
        @Override
        public PlaceholderSpan createFromParcel(Parcel source) {
            return new PlaceholderSpan(source);
        }

        @Override
        public PlaceholderSpan[] newArray(int size) {
            return new PlaceholderSpan[size];
        }
    };
}
