package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Utility getters for some resources
 */
public final class ResourceUtils {

    /**
     * The id of the resource of the given type ("id", "anim", "layout"...) and name in the app's
     * package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Same as {@link #getResourceId(Context, String, String)}. */
    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static float getFloatResource(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows resource references to the final float value.
        context.getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }


    public static int[] getResourceIdArray(Resources resources, int id) {
        TypedArray ar = resources.obtainTypedArray(id);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resource references become 0.
            resIds[i] = ar.getResourceId(i, 0);
        }
        // The values are copied out before the TypedArray is recycled.
        ar.recycle();
        return resIds;
    }
}
