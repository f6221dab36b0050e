/*
 * Resizes the surface's measured box to a video width/height ratio set from outside, shrinking one
 * side so the box fits inside the size first measured; a ratio of zero keeps normal measuring, and
 * a changed ratio triggers a new layout.
 */
package tv.melsadex.sdk.adContent.video.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A custom surface view to enforce the video size and the aspect ratio
 */
public class MelsadexSurfaceView extends SurfaceView {

    private float aspectRatio;
    private boolean surfaceCreated = false;

    public MelsadexSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        if(aspectRatio == 0) {
            return;
        }

        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        float viewAspectRatio = (float)(widthSize)/heightSize;
        // Relative gap between wanted and current ratio; e.g. ratio 2.0 on a 1000x600 box (about
        // 1.667) gives 0.2.
        float aspectDiff = aspectRatio / viewAspectRatio - 1;

        if (Math.abs(aspectDiff) <= 0.01f) {
            // We're within the allowed tolerance.
            return;
        }

        // A positive gap means the video is wider, so width stays and height shrinks: 1000x600
        // becomes 1000x500.
        if (aspectDiff > 0) {
            heightSize = (int)(widthSize / aspectRatio);
        } else {
            widthSize = (int)(heightSize * aspectRatio);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setSurfaceCreated(boolean surfaceCreated) {
        this.surfaceCreated = surfaceCreated;
    }

    public void setVideoWidthHeightRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
