/*
 * Fills a circle of the current radius around centerX, centerY, or the whole view when state is
 * STATE_FINISHED; the fill is white unless set. Each setCurrentRadius call redraws, so stepping
 * the radius grows or shrinks the circle.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

public class RevealBackgroundView extends View {

    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_FINISHED = 2;

    private Paint fillPaint;

    private StateChangeListener stateChangeListener;

    private int state = STATE_NOT_STARTED;

    private int centerX;
    private int centerY;
    private int radius;


    public RevealBackgroundView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }
    }

    @Keep
    public void setCurrentRadius(final int radius) {
        this.radius = radius;
        invalidate();
    }


    public void setOnStateChangeListener(final StateChangeListener listener) {
        this.stateChangeListener = listener;
    }


    public void setFillPaintColor(final int color) {
        // Does not call invalidate, so the new colour appears at the next draw.
        this.fillPaint.setColor(color);
    }

    public interface StateChangeListener {
    }
}
