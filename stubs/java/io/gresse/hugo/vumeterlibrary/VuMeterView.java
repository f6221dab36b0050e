// Stand-in for the VuMeter view library (io.gresse.hugo.vumeterlibrary, not served): bars that
// rise and fall while playing and stay low when stopped.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BAR_COUNT];
    private boolean playing;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Starts the bars moving. */
    public void resume(boolean withAnimation) {
        playing = true;
        invalidate();
    }

    /** Stops the bars; with animation they drop to the floor, else they stay where they are. */
    public void stop(boolean withAnimation) {
        playing = false;
        if (withAnimation) {
            for (int i = 0; i < BAR_COUNT; i++) {
                levels[i] = 0.1f;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            if (playing) {
                levels[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - levels[i]), left + barWidth, getHeight(), paint);
        }
        if (playing) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
