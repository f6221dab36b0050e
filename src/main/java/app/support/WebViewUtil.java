/*
 * Keeps the WebView cookie store in step with the app's session cookie. A CookieChangedEvent
 * either sets that cookie for the API host or clears every cookie, and each change is flushed to
 * storage once CookieManager reports it done. CookieManager failures thrown as
 * AndroidRuntimeException are logged and ignored.
 */
package app.support;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.data2.ApiFactory;
import org.greenrobot.eventbus.Subscribe;

import com.quabezo.models.api.user.UserProfile;

import okhttp3.Cookie;

import org.greenrobot.eventbus.ThreadMode;

public final class WebViewUtil {

    /**
     * Clears every WebView cookie; also used when a change event carries no cookie.
     */
    static void removeCookiesOnStartup(final Context context) {
        removeAllCookies(context);
    }

    @UiThread
    public static void flushCookies(@NonNull final Context context) {
        try {
            // flush writes in-memory cookies to persistent storage.
            CookieManager.getInstance().flush();
        } catch (AndroidRuntimeException e) {
            Log.w("WebviewUtils", "Unable to refresh cookies", e);
        }
    }

    @UiThread
    private static void removeAllCookies(@NonNull final Context context) {
        try {
            // Removal is asynchronous, so the flush runs in the callback, after removal has
            // finished.
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    flushCookies(context);
                }
            });
        } catch (AndroidRuntimeException e) {
            Log.w("WebviewUtils", "Unable to remove cookies", e);
        }
    }

    @UiThread
    private static void setCookie(@NonNull final Context context, @NonNull Cookie cookie) {
        try {
            // The cookie is stored for the API host and serialised by OkHttp's Cookie.toString in
            // Set-Cookie form.
            CookieManager.getInstance().setCookie(ApiFactory.getApiHost(), cookie.toString(),
                                                  new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    flushCookies(context);
                }
            });
        } catch (AndroidRuntimeException e) {
            Log.w("WebviewUtils", "Unable to set cookies", e);
        }
    }

    public static class CookieChangeSubscriber {

        private Context context;

        public CookieChangeSubscriber(@NonNull final Context context) {
            this.context = context;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onCookieChanged(UserProfile.CookieChangedEvent event) {
            Cookie cookie = event.getCookie();
            // A null cookie clears every cookie, not only the API host's.
            if (cookie == null) {
                removeCookiesOnStartup(context);
            } else {
                setCookie(context, cookie);
            }
        }
    }
}
