/*
 * A Retrofit callback that turns an API reply for one action into EventBus events. On success, it
 * caches the ETag and, for listed screens, the JSON body. It also loads a Config into memory,
 * updates the session for user, newsletter and main-profile replies, then posts the body and a
 * SuccessEvent. A 304 reply posts NoNewDataEvent instead. Other HTTP errors post an ErrorEvent
 * carrying the parsed SimpleResponse, or report technical errors to Crashlytics. Transport
 * failures post an ErrorEvent with the throwable.
 */
package com.quabezo.models.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.primitives.Ints;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.api.exceptions.JVSigningException;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.NewsLetters;
import com.quabezo.models.api.user.Profile;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.NoNewDataEvent;
import com.quabezo.models.events.api.SuccessEvent;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import session.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data2.AssetCache;
import app.data2.ApiFactory;

import org.greenrobot.eventbus.EventBus;

public class JVCallback<T> implements Callback<T> {

    private static final String TAG = "JVCallback";

    /**
     * The request's action. Its screen drives the cache keys and the session and profile branches,
     * and it is attached to every event posted.
     */
    private final JVActionEvent mActionEvent;
    private Context mContext;

    public JVCallback(Context context, JVActionEvent actionEvent) {
        // Keeps the application context rather than the caller's, so the callback does not hold an
        // Activity alive.
        mContext = context.getApplicationContext();
        this.mActionEvent = actionEvent;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            handleSuccess(response);
        } else {
            handleFailure(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "Network error", t);

        // Sends the throwable with a null body and code 0, which sets transport failures apart
        // from HTTP error replies.
        EventBus.getDefault().post(new ErrorEvent(t, null, 0, mActionEvent));
    }

    private void handleFailure(Call<T> call, Response<T> response) {
        SimpleResponse data = null;
        int errorCode = response.code();

        // If no new data
        if (errorCode == 304) {
            EventBus.getDefault().post(new NoNewDataEvent(mActionEvent));
        } else {
            // Server error
            ResponseBody errorBody = response.errorBody();

            Log.e(TAG, "Error message : " + response.message());

            // A technical error is only reported to Crashlytics, so data stays null and the
            // ErrorEvent carries just the status code. If the error body is null, charStream
            // throws and the catch absorbs it.
            if (response.headers() != null && "technical".equals(response.headers().get("Jvc-Error-Type"))) {
                try {
                    JVError jvError = JVGsonConverter.getGson(mContext).fromJson(errorBody.charStream(), JVError.class);

                    if (jvError != null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("Error reason", jvError.message);
                    }
                } catch (Exception e) {
                    // Silent
                } finally {
                    // Running in finally records the exception whether or not the error JSON
                    // parsed.
                    FirebaseCrashlytics.getInstance().recordException(new JVSigningException(call.request().url().toString()));
                }

            } else if (errorBody != null) {
                // A parse failure leaves data null, and the ErrorEvent below is still posted.
                try {
                    data = JVGsonConverter.getGson(mContext).fromJson(errorBody.charStream(), SimpleResponse.class);
                } catch (Exception e) {
                    // Silent
                }
            }

            EventBus.getDefault().post(new ErrorEvent(null, data, errorCode, mActionEvent));
        }
    }

    /**
     * @param response the Response received.
     */
    private void handleSuccess(Response<T> response) {
        T responseObject = response.body();

        // Etag
        if (response.headers().get("ETag") != null) {
            // The ETag key always uses cache key 0, so each screen keeps one ETag whatever cache
            // key the event carries.
            String cacheKey = AssetCache.buildScreenKey(mActionEvent.getScreen(), 0);

            AssetCache.getInstance(mContext).put(cacheKey, response.headers().get("ETag"));
        }

        // Cache our response
        if (Ints.contains(AssetCache.versionCodes, mActionEvent.getScreen())) {
            String cacheKey = AssetCache.buildScreenKey(mActionEvent.getScreen(), mActionEvent.getCacheKey());

            AssetCache.getInstance(mContext).put(cacheKey, JVGsonConverter.getGson(mContext).toJson(responseObject));
        }

        if (responseObject instanceof Config) {
            // The config is loaded before any event is posted, so subscribers already see it in
            // memory.
            Config.loadInMemory(mContext, (Config) responseObject);
        }

        tag(responseObject);

        // Attach the originating action to the response
        if (responseObject instanceof JVEvent) {
            ((JVEvent) responseObject).setActionEvent(mActionEvent);
        }

        // These are the actions whose reply may be the signed-in user.
        boolean shouldSetupSession = (
                mActionEvent.getScreen() == JVAction.VALIDATE
                        || mActionEvent.getScreen() == JVAction.LOGIN
                        || mActionEvent.getScreen() == JVAction.UPLOAD_AVATAR
                        || mActionEvent.getScreen() == JVAction.UPLOAD_COVER
                        || mActionEvent.getScreen() == JVAction.MY_ACCOUNT
        );

        if (shouldSetupSession && responseObject instanceof User) {
            SessionManager.getInstance().getSession().setUser(mContext, (User) responseObject);

            // Publish a rebuilt api service
            OkHttpClient client = ApiFactory.createHttpClient(mContext);

            EventBus.getDefault().post(ApiFactory.createApiService(mContext, client));
            EventBus.getDefault().post(new JVActionEvent.Builder(JVAction.NEWSLETTERS_STATUS).build());
        }

        if (responseObject instanceof NewsLetters) {
            SessionManager.getInstance().getSession().setNewsLetters(mContext, (NewsLetters) responseObject);
        }

        // Store the main user's machines from their profile
        User mainUser = SessionManager.getInstance().getSession().getUser();
        // This is -1 when the event has no bundle or the bundle has no "id".
        int idFromBundle = (mActionEvent.getData() == null) ? -1 : mActionEvent.getData().getInt("id", -1);

        // Example: with no id, this is the main profile. An id of 12 matches only when the
        // signed-in user's id is 12. With no signed-in user, any id other than -1 is not the main
        // profile.
        boolean isMainProfile = (idFromBundle == -1 || (mainUser != null && idFromBundle == mainUser.getId()));

        // Machines are saved only for the main profile when the bundle's "artifact" string is
        // missing or empty.
        if (
                mActionEvent.getScreen() == JVAction.PROFILE
                        && isMainProfile
                        && (mActionEvent.getData() == null || TextUtils.isEmpty(mActionEvent.getData().getString("artifact")))
                        && responseObject instanceof Profile
                ) {
            SessionManager.getInstance().getSession().setMachines(mContext, ((Profile) responseObject).getMachines());
        }

        // The body may be null
        if (responseObject != null) {
            // Subclasses may override handleResult
            handleResult(responseObject);
        }

        EventBus.getDefault().post(new SuccessEvent<>(response.code(), mActionEvent, responseObject));
    }

    private void tag(T data) {
        if (mActionEvent.getScreen() == JVAction.LOGIN) {
            TagManager.ga().event(Category.CRM, "Connexion").label("Connected").tag();
        }
    }

    /**
     * Posts the result on the event bus. Can be overridden.
     *
     * @param result the non-null response body
     */
    protected void handleResult(T result) {
        // Posts the raw body so subscribers typed on T receive it.
        EventBus.getDefault().post(result);
    }

}
