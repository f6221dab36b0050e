/*
 * Draws a circular progress ring around a centred play icon, and setAngle sets how much of the
 * ring is filled. Each onDraw paints the ring into a fresh offscreen bitmap of the canvas size. It
 * draws a full background disc, then a progress wedge from 12 o'clock sweeping mAngle degrees
 * clockwise, then clears an inner disc with a CLEAR transfer mode to leave a band THICKNESS pixels
 * wide. The play icon, rasterized once in init, goes onto the view's canvas first and the ring
 * bitmap over it, so the icon shows through the cleared centre.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.gardenor.webediads.player.R;

public class AutoPlayButton extends View {

    private final int SIZE = getResources().getDimensionPixelOffset(R.dimen.webediads_player_autoplay_remaining_icon_size);
    private final int INNER_SIZE = getResources().getDimensionPixelOffset(R.dimen.webediads_player_autoplay_remaining_icon_inner_size);
    /**
     * 3dp in pixels from the system display density, truncated: density 2.625 gives 7.875, stored
     * as 7.
     */
    private final static int THICKNESS = (int) (3 * Resources.getSystem().getDisplayMetrics().density);

    @DrawableRes
    private static int PLAY_ICON = R.drawable.ic_play_arrow_white_24dp;

    private Bitmap mBitmap;
    private Canvas mTempCanvas;
    private Rect mTempRect = new Rect();
    private RectF mTempRectF = new RectF();

    private Bitmap mPlayIconBitmap;

    private long mStartTime;

    private Paint mDefaultPaint = new Paint();
    private Paint mProgressPaint;
    private Paint mCirclePaint;
    private Paint mBackgroundPaint;

    private float mAngle;

    private Drawable mPlayIconDrawable;

    public AutoPlayButton(Context context) {
        this(context, null);
    }

    public AutoPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyle) {
        mStartTime = System.currentTimeMillis();
        mProgressPaint = new Paint();
        mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.webediads_player_auto_play_accent_color));
        mProgressPaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.webediads_player_autoplay_remaining_progress_color));
        mBackgroundPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(getResources().getColor(android.R.color.transparent));
        // Drawing with CLEAR erases pixels instead of painting them, which works here because the
        // target is the offscreen bitmap; the colour has no effect under this mode.
        mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCirclePaint.setAntiAlias(true);

        mPlayIconDrawable = ContextCompat.getDrawable(getContext(), PLAY_ICON);
        // The icon is rasterized once at its intrinsic size, and onDraw centres it using those
        // same intrinsic dimensions.
        mPlayIconBitmap = Bitmap.createBitmap(mPlayIconDrawable.getIntrinsicWidth(), mPlayIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas playIconCanvas = new Canvas(mPlayIconBitmap);
        mPlayIconDrawable.setBounds(0, 0, playIconCanvas.getWidth(), playIconCanvas.getHeight());
        mPlayIconDrawable.draw(playIconCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        mTempCanvas = new Canvas(mBitmap);

        mTempRect.set(0, 0, SIZE, SIZE);
        mTempRect.offset((getWidth() - SIZE) / 2, (getHeight() - SIZE) / 2);

        // The arcs extend 4.5px beyond INNER_SIZE on each side: with INNER_SIZE 40 in a 60px view
        // the offset is 10, so the oval spans 5.5 to 54.5.
        float inset = 4.5F;
        mTempRectF.set(-inset, -inset, INNER_SIZE + inset, INNER_SIZE + inset);
        mTempRectF.offset((getWidth() - INNER_SIZE) / 2, (getHeight() - INNER_SIZE) / 2);
        mTempCanvas.drawArc(mTempRectF, -90, -360, true, mBackgroundPaint);

        mTempRectF.set(-inset, -inset, INNER_SIZE + inset, INNER_SIZE + inset);
        mTempRectF.offset((getWidth() - INNER_SIZE) / 2, (getHeight() - INNER_SIZE) / 2);
        // Starting at -90 puts the wedge's origin at the top, and positive sweeps go clockwise, so
        // mAngle 90 fills from 12 to 3 o'clock over the background disc drawn just before.
        mTempCanvas.drawArc(mTempRectF, -90, mAngle, true, mProgressPaint);

        // The cleared disc is shrunk by THICKNESS on every side; with THICKNESS 6 the example
        // above clears 11.5 to 48.5, leaving a 6px ring.
        mTempRectF.set(-inset + THICKNESS, -inset + THICKNESS, INNER_SIZE + inset - THICKNESS, INNER_SIZE + inset - THICKNESS);
        mTempRectF.offset((getWidth() - INNER_SIZE) / 2, (getHeight() - INNER_SIZE) / 2);
        mTempCanvas.drawArc(mTempRectF, 0, 360, true, mCirclePaint);

        // Integer division centres the icon: a 60px canvas and a 24px icon put it at 18.
        canvas.drawBitmap(mPlayIconBitmap, canvas.getWidth() / 2 - mPlayIconDrawable.getIntrinsicWidth() / 2, canvas.getHeight() / 2 - mPlayIconDrawable.getIntrinsicHeight() / 2, mDefaultPaint);
        canvas.drawBitmap(mBitmap, 0, 0, mDefaultPaint);
    }

    /**
     * Accepts 0 to 360 inclusive and throws IllegalArgumentException otherwise; invalidate
     * schedules onDraw so the new sweep appears.
     */
    public void setAngle(float angle) {
        if (angle > 360. || angle < 0.)
            throw new IllegalArgumentException(String.format("Angle (%f) must be between %d and %d", angle, 0, 360));
        mAngle = angle;
        invalidate();
    }
}
