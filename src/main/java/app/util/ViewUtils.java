/*
 * Collects static helpers for views, paints, colors, fragments shown in a ViewPager and bitmaps;
 * each method works only on its arguments. Several return null, false or 0 for null inputs instead
 * of throwing.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Various utilities methods to handle views
 */
public final class ViewUtils {
    /**
     * Shared filter that removes all color saturation, so anything it is applied to is drawn in
     * grays.
     */
    public static final ColorMatrixColorFilter GRAYSCALE_FILTER;

    static {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        GRAYSCALE_FILTER = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Adds the given style to the paint's typeface, faking bold or italic
     * when the resulting typeface does not provide it.
     */
    public static void applyTypefaceStyle(Paint paint, int style) {
        Typeface old = paint.getTypeface();
        // Merges the requested style with the current one, so asking for ITALIC on a bold face
        // gives BOLD_ITALIC.
        style |= (old != null) ? old.getStyle() : 0;
        Typeface typeface;
        if (old == null) {
            typeface = Typeface.defaultFromStyle(style);
        } else {
            typeface = Typeface.create(old, style);
        }
        // Style bits the chosen typeface cannot render are faked: requesting BOLD from a family
        // without a bold face gives fake = BOLD, so the paint thickens strokes instead, and a
        // -0.25 skew slants text in place of italic.
        int fake = style & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

    /**
     * Get color hexadecimal format without alpha channel
     *
     * @param color color value (i.e. Color.BLACK)
     * @return color hexadecimal format (i.e. #FF33CC)
     */
    public static String toHexColor(int color) {
        // The mask drops the alpha byte and %06X pads to six digits, e.g. 0xFF0000FF becomes
        // #0000FF.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static Fragment getCurrentFragment(FragmentManager frag, ViewPager viewPager) {
        if (frag == null || viewPager == null) {
            return null;
        }
        return getFragmentAt(frag, viewPager, viewPager.getCurrentItem());
    }

    public static Fragment getFragmentAt(FragmentManager frag, ViewPager viewPager, int position) {
        if (frag == null || viewPager == null) {
            return null;
        }
        // Builds the tag FragmentPagerAdapter gives its pages from the item id, which equals the
        // position only while the adapter keeps the default getItemId. Returns null when that
        // page's fragment has not been created.
        return frag.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    public static Point getCenterOnScreen(View v) {
        if (v == null) {
            return null;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Uses integer halves, e.g. a view at (100, 200) sized 50 by 41 gives (125, 220).
        return new Point(
                location[0] + (v.getWidth() / 2),
                location[1] + (v.getHeight() / 2));
    }

    /**
     * hide keyboard unconditionally if an EditText has focus
     */
    public static void hideKeyboard(Activity activity) {
        // Acts only when the focused view is an EditText; any other focused view leaves the
        // keyboard as it is.
        if (activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus() instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Parse a color string and return its integer value if succeed
     *
     * @return the color, or null if the method could not parse the color
     */
    public static Integer parseColorOrNull(String colorString) {
        Integer valueToReturn = null;
        if (!TextUtils.isEmpty(colorString)) {
            try {
                // A missing '#' is added, so FF0000 parses like #FF0000; a name such as red
                // becomes #red, which fails and yields null.
                if (colorString.charAt(0) != '#') {
                    colorString = '#' + colorString;
                }
                valueToReturn = Color.parseColor(colorString);
            } catch (IllegalArgumentException ignored) {
                // color string is not valid
            }
        }
        return valueToReturn;
    }

    public static void applyTypeface(Paint paint, String typeface) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        oldStyle = (old == null) ? 0 : old.getStyle();
        Typeface tf = Typeface.create(typeface, oldStyle);

        int style = oldStyle;
        // Only the previous style is kept; want holds the style bits the new family lacks, faked
        // the same way as in applyTypefaceStyle.
        int want = style & ~tf.getStyle();

        if ((want & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((want & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    public static List<View> getToolbarViews(Toolbar toolbar) {
        List<View> views = new ArrayList<>();
        View v;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            v = toolbar.getChildAt(i);
            // Action menus are flattened one level: their item views are listed in place of the
            // menu view, in toolbar order.
            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView) v).getChildAt(j);
                    views.add(innerView);
                }
            } else {
                views.add(v);
            }
        }
        return views;
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** Whether the screen point (raw coordinates) lies inside the view as it is on screen. */
    public static boolean isPointInView(float rawX, float rawY, View view) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        // False when no part of the view is visible on screen; raw coordinates are truncated to
        // whole pixels before the test.
        return view.getGlobalVisibleRect(rect) && rect.contains((int) rawX, (int) rawY);
    }

    /** The height the view takes: 0 when gone, else its height measured at its current width. */
    public static int measureHeight(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return 0;
        }
        // A view that has no width yet is measured at its natural width instead.
        int widthSpec = view.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Calling measure replaces the view's stored measured size.
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** The bitmap shrunk by the factor on each side (at least 1 px). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int factor) {
        // Factors below 1 count as 1, e.g. 101 by 3 with factor 4 gives 25 by 1 after the minimum
        // applies; filtering smooths the downscale.
        int width = Math.max(1, bitmap.getWidth() / Math.max(1, factor));
        int height = Math.max(1, bitmap.getHeight() / Math.max(1, factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
