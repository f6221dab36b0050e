/*
 * Draws a circular progress indicator from a handful of fields that the setters change, each
 * setter calling invalidate so the next onDraw repaints. onDraw rebuilds the ring's bounds from
 * the current size, splits the full circle between a finished arc and an unfinished arc in
 * proportion to progress over max, then draws the main text centred and the optional second text
 * below it. Progress is clamped when set, and max is never zero or below, so the division in
 * onDraw is always defined.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties as the countdown runs, with the remaining seconds in its middle and an
 * optional line under them.
 */
public class DonutProgress extends View {

    /**
     * Finished and unfinished arcs get separate paints so their colours can be set independently;
     * both use the same stroke width.
     */
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final RectF ring = new RectF();

    private float progress;
    /**
     * Progress is read as a share of this value; the default 100 makes progress a percentage.
     */
    private int max = 100;
    private String text;
    private String innerBottomText;
    /**
     * Stroke width in pixels, fixed at construction from the screen density.
     */
    private final float strokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Four density-independent pixels, for example 8 px on a screen of density 2.
        strokeWidth = 4 * density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        // White at alpha 80 out of 255, so the remaining part of the ring shows faintly.
        unfinishedPaint.setColor(Color.argb(80, 255, 255, 255));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.WHITE);
        innerBottomTextPaint.setTextAlign(Paint.Align.CENTER);
        innerBottomTextPaint.setTextSize(10 * density);
        innerBottomTextPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Clamped to [0, max].
     */
    public void setProgress(float progress) {
        // For example, with max 100, a value of 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * A non-positive max is ignored.
     */
    public void setMax(int max) {
        // Keeping max above zero keeps the division in onDraw from being by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setInnerBottomText(String innerBottomText) {
        this.innerBottomText = innerBottomText;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    public void setInnerBottomTextColor(int color) {
        innerBottomTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // Inset by half the stroke so the stroke stays inside the view: a 100 px view with an 8 px
        // stroke gets a ring from 4 to 96.
        ring.set(half, half, getWidth() - half, getHeight() - half);
        // With progress 25 and max 100 the sweep is 90 degrees.
        float sweep = progress / max * 360f;
        // Angle -90 is the top of the circle and angles grow clockwise; the unfinished arc starts
        // where the finished one ends and covers the rest, 270 degrees in the example.
        canvas.drawArc(ring, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ring, -90, sweep, false, finishedPaint);
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // down by half the glyph height: for a height of 100, ascent -17 and descent 4, the
        // baseline is at 56.5.
        float centerY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        if (text != null) {
            canvas.drawText(text, getWidth() / 2f, centerY, textPaint);
        }
        if (innerBottomText != null) {
            // The second line's baseline sits one and a half of its own text sizes below the main
            // text's baseline.
            canvas.drawText(innerBottomText, getWidth() / 2f,
                    centerY + innerBottomTextPaint.getTextSize() * 1.5f, innerBottomTextPaint);
        }
    }
}
