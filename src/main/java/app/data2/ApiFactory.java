/*
 * Builds Retrofit service proxies and the OkHttp client behind the main API.
 * createAppProfileService makes its own client with only a logging interceptor. createApiService
 * takes a client, such as one from createHttpClient or buildHttpClient, whose interceptors add
 * tracing, an empty If-None-Match header, signing, platform headers and logging. Both services use
 * the Gson instance from JVGsonConverter, and their base URLs come from system properties with
 * built-in defaults.
 */
package app.data2;

import android.content.Context;

import com.quabezo.api.utils.ApiInterceptors;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.api.utils.ProfileCookieJar;
import com.quabezo.api.utils.SigningInterceptor;
import com.quabezo.api.web.AppProfileService;
import com.quabezo.api.web.JVApiService;

import tracing.Tracer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiFactory {
    /**
     * With NONE, every logging interceptor built here logs nothing; changing it affects both kinds
     * of client.
     */
    public static final HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.NONE;
    /**
     * One shared instance, added to every client that buildHttpClient creates.
     */
    public static final Interceptor traceInterceptor = chain -> ApiFactory.traceRequest(chain);

    public static AppProfileService createAppProfileService(Context context) {
        return new Retrofit.Builder()
                .client(new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor().setLevel(loggingLevel)).build())
                .addConverterFactory(GsonConverterFactory.create(JVGsonConverter.getGson(context)))
                .baseUrl(System.getProperty("profile.host", "https://profile.service.example") + "/api/")
                .validateEagerly(false)
                .build()
                .create(AppProfileService.class);
    }

    public static JVApiService createApiService(Context context, OkHttpClient httpClient) {
        return new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(JVGsonConverter.getGson(context)))
                .baseUrl(getApiVersionUrl() + "/")
                .validateEagerly(false)
                .build()
                .create(JVApiService.class);
    }

    public static OkHttpClient createHttpClient(Context context) {
        return buildHttpClient(context, null);
    }

    public static OkHttpClient buildHttpClient(Context context, Cache cache) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(loggingLevel);
        // Application interceptors run in the order added. Tracing wraps the whole call,
        // SigningInterceptor sees the If-None-Match header but not the platform headers, and
        // logging sees the final request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new ProfileCookieJar())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(traceInterceptor)
                .addInterceptor(chain -> addEmptyIfNoneMatch(chain))
                .addInterceptor(new SigningInterceptor(context))
                .addInterceptor(chain -> addPlatformHeaders(chain))
                .addInterceptor(ApiInterceptors.create())
                .addInterceptor(loggingInterceptor)
                ;
        // createHttpClient passes null, which gives a client with no HTTP cache.
        if (cache != null) {
            builder.cache(cache);
        }
        return builder.build();
    }

    public static String getApiHost() {
        return System.getProperty("api.host", "https://api.service.example");
    }

    public static String getApiVersionUrl() {
        return getApiHost() + "/v4";
    }

    private static Response addEmptyIfNoneMatch(Interceptor.Chain chain) throws IOException {
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .addHeader("If-None-Match", "")
                        .build()
        );
    }

    private static Response addPlatformHeaders(Interceptor.Chain chain) throws IOException {
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .addHeader("Jvc-App-Platform", "Android")
                        .addHeader("Jvc-App-Version", Integer.toString(338))
                        .build()
        );
    }

    private static Response traceRequest(Interceptor.Chain chain) throws IOException {
        // endSection sits in finally so the section closes even when proceed throws.
        Tracer.getInstance().beginSection();
        try {
            return chain.proceed(chain.request());
        } finally {
            Tracer.getInstance().endSection();
        }
    }
}
