/*
 * Small helpers: look up a drawable by name, check connectivity, and remove one query parameter
 * from a URI.
 */
package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import java.util.Set;

public final class NetworkUtil2 {

    @DrawableRes
    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when the app package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // No active network means offline. A network that exists but is not yet connected also
        // returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the input unchanged for null arguments, for opaque URIs such as mailto:, or when the
     * parameter is absent. Otherwise the query is rebuilt with only the first value of each
     * remaining name: removing b from a=1&b=2&a=3 gives a=1.
     */
    public static Uri removeQueryParameter(Uri uri, String param) {
        if (uri == null || param == null) return uri;

        Uri result = uri;
        if (result.isHierarchical()) {
            Set<String> paramNames = result.getQueryParameterNames();
            if (paramNames.contains(param)) {
                Uri.Builder builder = result.buildUpon().clearQuery();
                for (String paramName: paramNames) {
                    if (!param.equals(paramName)) {
                        builder.appendQueryParameter(paramName, result.getQueryParameter(paramName));
                    }
                }
                result = builder.build();
            }
        }

        return result;
    }
}
