package app.view;

import android.graphics.Rect;
import android.view.View;

/**
 * How much of an ad view the user sees.
 */
public final class ViewSizes {

    private ViewSizes() {
    }

    /** The height of the part of the view that is on screen, in pixels; 0 when none is. */
    public static int getAdHeight(View view) {
        if (view == null || !view.isShown()) {
            return 0;
        }
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible) ? visible.height() : 0;
    }

    /** The laid-out height of the view, or 0 while it is not shown. */
    public static int getViewHeight(View view) {
        return view == null || !view.isShown() ? 0 : view.getHeight();
    }
}
