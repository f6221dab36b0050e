/*
 * Converts dp and sp sizes to pixels from the display density and scaled density. dpToPx adds 0.5
 * to the product, so 10 dp at density 2 returns 20.5.
 */
package countdown;

import android.content.res.Resources;

public class DisplayUtils
{

    public static float dpToPx(Resources resources, float dp)
    {
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }

    public static float spToPx(Resources resources, float sp)
    {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

}
