package display;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The image of a display ad, drawn across the ad view's width and moved as it scrolls
 * (parallax).
 */
public class DisplayImageLayout extends ImageView {

    public DisplayImageLayout(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setAdjustViewBounds(true);
    }

    public void setBackground(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void release() {
        setImageDrawable(null);
    }
}
