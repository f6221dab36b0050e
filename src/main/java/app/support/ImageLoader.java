/*
 * Builds and drives a process-wide Picasso singleton that downloads through an OkHttp client with
 * a disk cache, and offers a fluent builder for single image loads. Each load or cancel path calls
 * initPicasso first, so the singleton is created lazily on first use with RGB_565 bitmaps.
 * ImageRequestBuilder records a source, a target and options. Its into and intoTarget post
 * loadIntoTarget to the main looper, which either shows a fallback drawable when there is no
 * source or turns the options into a Picasso RequestCreator through createRequest. HTTP URIs can
 * carry marker query parameters, and UrlSigningInterceptor reads and strips the signing marker
 * before the request is sent.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.data2.ApiFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import app.util.DataUriRequestHandler;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.utils.ApiInterceptors;
import com.quabezo.api.utils.ResizeRequestTransformer;
import com.quabezo.api.utils.SigningInterceptor;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.gardenor.util.collection.IterUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageLoader {

    /**
     * Set once the singleton is installed. It is only read and written inside the synchronized
     * initPicasso, so the class lock is what prevents a second installation.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Package-level way to install the singleton; createRequest calls it so every request is built
     * on the configured Picasso.
     */
    static void ensureInit(Context context) {
        initPicasso(context);
    }

    /**
     * Sizes the HTTP disk cache at 2% of the filesystem holding cacheDir, clamped to 5–50 MB.
     * Example: a 16 GB volume gives about 327 MB, clamped to 50 MB; a 100 MB volume gives 2 MB,
     * raised to 5 MB.
     */
    private static long calculateCacheSize(File cacheDir) {
        long size = 5 * 1024 * 1024; // 5MB will do

        try {
            // StatFs throws IllegalArgumentException for an unusable path; size then keeps its 5
            // MB default.
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // Block count times block size is the volume's total capacity, not its free space.
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            size = available / 50; // Use 2% of the total disk size
        } catch (IllegalArgumentException ignored) {
            // Guard against the case where getAbsolutePath() returns an improper path
        }

        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024); // Bound in
    }

    /**
     * Cancels any pending load bound to this view. Picasso requires this call on the main thread.
     */
    public static void cancelImageRequest(Context context, ImageView target) {
        initPicasso(context);
        Picasso.get().cancelRequest(target);
    }

    public static void cancelTargetRequest(Context context, Target target) {
        initPicasso(context);
        Picasso.get().cancelRequest(target);
    }

    /**
     * Uses the application context's cache dir so the location does not depend on the caller; the
     * result of mkdirs is not checked.
     */
    private static File getCacheDirectory(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * OkHttp does the downloads with 30 s connect and 20 s read timeouts and a Cache sized by
     * calculateCacheSize. Application interceptors run in the order added, so the signing
     * interceptor sees the request after the other two. The config becomes the bitmap format for
     * requests that do not call setConfig.
     */
    private static Picasso createPicasso(Context context, Bitmap.Config config) {

        File cache = getCacheDirectory(context);
        long cacheSize = calculateCacheSize(cache);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(ApiFactory.traceInterceptor)
                .addInterceptor(ApiInterceptors.getInterceptor())
                .addInterceptor(new UrlSigningInterceptor(context))
                .cache(new Cache(cache, cacheSize))
                .build();

        // Build picasso
        return new Picasso.Builder(context.getApplicationContext())
                .downloader(new OkHttp3Downloader(client))
                .addRequestHandler(new DataUriRequestHandler())
                .requestTransformer(new ResizeRequestTransformer())
                .defaultBitmapConfig(config)
                .build();
    }

    /**
     * Placeholder when the target size is unknown, signalled by -1 for both dimensions.
     */
    @DrawableRes
    public static int getDefaultPlaceholder(Context context) {
        return getPlaceholderRes(context, -1, -1);
    }

    /**
     * Returns placeholder_stretch for any context and size.
     */
    @DrawableRes
    public static int getPlaceholderRes(Context context, int width, int height) {
        return R.drawable.placeholder_stretch;
    }

    /**
     * Resolves the placeholder to a Drawable for callers that need an object rather than an id.
     */
    public static Drawable getPlaceholderDrawable(Context context, int width, int height) {
        return ContextCompat.getDrawable(context, getPlaceholderRes(context, width, height));
    }

    /**
     * Signs only requests whose URL has jvc_needs_signing=true. The marker is left out of the
     * query that is signed and removed from the URL that is sent.
     */
    private static class UrlSigningInterceptor extends SigningInterceptor {

        UrlSigningInterceptor(Context context) {
            super(context);
        }

        /**
         * Supplies the query the base class signs: every parameter except the marker, each name
         * mapped to its first value through a lazy Maps.asMap view. Example:
         * a=1&a=2&jvc_needs_signing=true passes only a=1 to buildQueryString.
         */
        @Override
        protected String getEncodedQuery(@NonNull final HttpUrl url) {
            return buildQueryString(Maps.filterKeys(Maps.asMap(url.queryParameterNames(), new Function<String, String>() {
                @Nullable
                @Override
                public String apply(@Nullable String input) {
                    return url.queryParameter(input);
                }
            }), new Predicate<String>() {
                @Override
                public boolean apply(@Nullable String input) {
                    return !"jvc_needs_signing".equals(input);
                }
            }));
        }

        /**
         * Sends the request with every jvc_needs_signing parameter stripped, so the marker never
         * reaches the server.
         */
        @Override
        protected Response proceedWith(Interceptor.Chain chain, Request request) throws IOException {
            HttpUrl url = request.url()
                                 .newBuilder()
                                 .removeAllQueryParameters("jvc_needs_signing")
                                 .build();

            Request signedRequest = request
                    .newBuilder()
                    .url(url)
                    .build();

            return chain.proceed(signedRequest);
        }

        /**
         * Boolean.parseBoolean is true only for a case-insensitive "true". A missing marker or any
         * other value skips signing and the request passes through unchanged.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            HttpUrl url = chain.request().url();

            if (url != null && Boolean.parseBoolean(url.queryParameter("jvc_needs_signing"))) {
                return super.intercept(chain);
            } else {
                return chain.proceed(chain.request());
            }
        }
    }

    /**
     * Concurrent first calls therefore install only one instance. Picasso refuses a second
     * setSingletonInstance, and Picasso.get() called first would create its own default singleton,
     * so this must run before any Picasso.get().
     */
    private static synchronized void initPicasso(Context context) {
        if (!initialized.get()) {
            Picasso.setSingletonInstance(createPicasso(context, Bitmap.Config.RGB_565));
            initialized.set(true);
        }
    }

    /**
     * Returns a new builder for one load; Picasso is not initialised until a load or cancel runs.
     */
    public static ImageRequestBuilder with(Context context) {
        return new ImageRequestBuilder(context);
    }

    /**
     * Setters only record values. createRequest turns them into a RequestCreator when the load
     * runs, and into and intoTarget defer that run to the main looper.
     */
    public static final class ImageRequestBuilder {
        private Context context;

        private ImageView imageView;
        private Target target;
        private Uri uri;
        private File file;
        /**
         * 0 means no resource; hasNoSource and createRequest both test for it.
         */
        @DrawableRes private int resourceId;

        private Bitmap.Config config;

        private boolean needsSigning;
        private boolean noPlaceholder;
        private boolean noFade;
        /**
         * Set by error(). createRequest and loadIntoTarget try it first when they choose the
         * loading or empty-source placeholder.
         */
        @DrawableRes private int errorRes;
        private Drawable errorDrawable;
        @DrawableRes private int placeholderRes;
        private Drawable placeholderDrawable;

        /**
         * Null until resize() gets a positive width or height. A zero on one axis is kept and
         * passed to Picasso.
         */
        private Point targetSize;
        private ImageView.ScaleType scaleType;

        private List<Transformation> transformations;

        /**
         * Recomputed whenever the URI changes; the marker parameters are appended only when it is
         * true.
         */
        private boolean isHttp;
        private boolean noResize;
        private boolean onlyScaleDown;

        private Callback listener;
        /**
         * Bound to the main looper so that the posted loadIntoTarget runs where Picasso's into and
         * cancelRequest must run.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        private ImageRequestBuilder(Context context) {
            this.context = context;
        }

        /**
         * True for any scheme beginning with http, which includes https; a null URI or scheme
         * gives false.
         */
        private void updateHttpFlag() {
            isHttp = uri != null
                    && uri.getScheme() != null
                    && uri.getScheme().startsWith("http");
        }

        /**
         * A URI counts as absent when it is null or its string is empty. A source exists only if a
         * URI, a resource id or a file is set.
         */
        private boolean hasNoSource() {
            return (uri == null || TextUtils.isEmpty(uri.toString())) && resourceId == 0 && file == null;
        }

        /**
         * Builds the request from the recorded options without starting it; into, fetch or get
         * decide how it runs.
         */
        private RequestCreator createRequest() {
            ensureInit(context);

            // Picasso allows cancelRequest only on the main thread. Off that thread, as in get(),
            // an earlier request on the same view or Target is not cancelled.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (imageView != null) {
                    Picasso.get().cancelRequest(imageView);
                }
                if (target != null) {
                    Picasso.get().cancelRequest(target);
                }
            }

            RequestCreator rc;
            // Source priority: a URI wins over a resource id, which wins over a file. If none is
            // set, load(file) receives null.
            if (uri != null) {
                Uri.Builder builder = uri.buildUpon();
                // Markers go into the request URI itself. With both flags set, the URI ends with
                // jvc_do_not_resize=true&jvc_needs_signing=true.
                if (isHttp && noResize){
                    builder.appendQueryParameter("jvc_do_not_resize", "true");
                }
                if (isHttp && needsSigning){
                    builder.appendQueryParameter("jvc_needs_signing", "true");
                }
                rc = Picasso.get().load(builder.build());
            } else if (resourceId != 0) {
                rc = Picasso.get().load(resourceId);
            } else {
                rc = Picasso.get().load(file);
            }

            // Set specific bitmap config
            if (config != null) {
                rc.config(config);
            }

            // Placeholder, error drawable and fade matter only when a view or Target shows the
            // result, so fetch and get skip this block.
            if (hasTarget()){
                // Loading placeholder precedence: disabled, then errorRes, then errorDrawable,
                // then the default or size-based placeholder.
                if (noPlaceholder) {
                    rc.noPlaceholder();
                } else if (errorRes != 0) {
                    rc.placeholder(errorRes);
                } else if (errorDrawable != null) {
                    rc.placeholder(errorDrawable);
                } else if (targetSize == null) {
                    rc.placeholder(getDefaultPlaceholder(context));
                } else {
                    rc.placeholder(getPlaceholderRes(context, targetSize.x, targetSize.y));
                }

                // Picasso's error drawable comes from placeholderRes or placeholderDrawable; with
                // neither set, Picasso gets no error drawable.
                if (placeholderRes != 0) {
                    rc.error(placeholderRes);
                } else if (placeholderDrawable != null) {
                    rc.error(placeholderDrawable);
                }

                if (noFade) {
                    rc.noFade();
                }
            }

            // Apply resize if needed
            if (targetSize != null) {
                rc.resize(targetSize.x, targetSize.y);
                // onlyScaleDown is applied only together with resize, so it has no effect when no
                // size was given.
                if (onlyScaleDown) {
                    rc.onlyScaleDown();
                }
            }

            // Sets scale mode
            if (scaleType != null) {
                // Only the three types accepted by scaleType() reach this switch.
                switch (scaleType) {
                    case CENTER_CROP:
                        rc.centerCrop();
                        break;
                    case CENTER_INSIDE:
                        rc.centerInside();
                        break;
                    case FIT_XY:
                        // Picasso's fit() needs an ImageView and cannot be combined with resize,
                        // hence both checks.
                        if (imageView != null && targetSize == null) {
                            rc.fit();
                        }
                        break;
                }
            } else if (targetSize != null) {
                // The default crop needs both dimensions positive. resize(200, 0) keeps the aspect
                // ratio and skips centerCrop, as do fetch and get, which have no target.
                if (targetSize.x > 0
                        && targetSize.y > 0
                        && hasTarget()) {

                    rc.centerCrop();
                }
            } else if (imageView != null) {
                // With no scale type and no size, an ImageView load is sized to the view by fit().
                rc.fit();
            }

            if (!IterUtil.isEmpty(transformations)) {
                rc.transform(transformations);
            }

            return rc;
        }

        private boolean hasTarget() {
            return imageView != null || target != null;
        }

        /**
         * Runs on the main looper for into and intoTarget. Without a source it never calls
         * Picasso: it shows the fallback on the view directly, or passes it to the Target's
         * onBitmapFailed with a null exception.
         */
        private void loadIntoTarget() {
            if (!hasTarget()) {
                return;
            }

            if (hasNoSource()) {
                if (!noPlaceholder) {
                    if (imageView != null) {
                        if (errorRes != 0) {
                            imageView.setImageResource(errorRes);
                        } else if (errorDrawable != null) {
                            imageView.setImageDrawable(errorDrawable);
                        } else if (targetSize == null){
                            imageView.setImageResource(getDefaultPlaceholder(context));
                        } else {
                            imageView.setImageResource(getPlaceholderRes(context, targetSize.x, targetSize.y));
                        }
                    } else if (target != null) {
                        // Same precedence as the ImageView branch, resolved to a Drawable for the
                        // Target. This local shadows the field, hence this.errorDrawable below.
                        Drawable errorDrawable;
                        if (errorRes != 0) {
                            errorDrawable = ContextCompat.getDrawable(context, errorRes);
                        } else if (this.errorDrawable != null) {
                            errorDrawable = this.errorDrawable;
                        } else if (targetSize == null){
                            errorDrawable = ContextCompat.getDrawable(context, getDefaultPlaceholder(context));
                        } else {
                            errorDrawable = ContextCompat.getDrawable(context, getPlaceholderRes(context, targetSize.x, targetSize.y));
                        }
                        target.onBitmapFailed(null, errorDrawable);
                    }
                }
                return;
            }

            RequestCreator rc = createRequest();

            // Only the ImageView path passes listener; a Target receives the result through its
            // own callbacks.
            if (rc != null) {
                if (imageView != null) {
                    rc.into(imageView, listener);
                } else if (target != null) {
                    rc.into(target);
                }
            }
        }

        public ImageRequestBuilder setListener(Callback listener) {
            this.listener = listener;
            return this;
        }

        public ImageRequestBuilder setConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        /**
         * Downloads into Picasso's caches without showing anything. Unlike get, it does not check
         * hasNoSource first.
         */
        public void fetch() {
            RequestCreator rc = createRequest();
            if (rc != null) {
                rc.fetch();
            }
        }

        /**
         * Blocking load that returns the decoded bitmap; Picasso throws if it is called on the
         * main thread. Returns null when no source is set.
         */
        @WorkerThread
        public Bitmap get() throws IOException {
            if (hasNoSource()){
                return null;
            }

            RequestCreator rc = createRequest();
            if (rc != null) {
                return rc.get();
            }
            return null;
        }

        /**
         * Stores the view and posts the load, so it runs on the main thread after the current
         * message. Any exception is recorded to Crashlytics and does not reach the caller.
         */
        public void into(ImageView imageView){
            this.imageView = imageView;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadIntoTarget();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }

        /**
         * Picasso holds a Target only weakly, so the caller must keep a strong reference to it
         * until a result arrives.
         */
        public void intoTarget(Target target){
            this.target = target;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadIntoTarget();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }

        /**
         * Adds jvc_do_not_resize=true when an http(s) URI is built; it does nothing for other
         * sources.
         */
        public ImageRequestBuilder skipResize() {
            this.noResize = true;
            return this;
        }

        public ImageRequestBuilder resource(@DrawableRes int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public ImageRequestBuilder load(Uri uri) {
            this.uri = uri;
            updateHttpFlag();
            return this;
        }

        public ImageRequestBuilder loadFile(File file) {
            this.file = file;
            return this;
        }

        /**
         * A null or empty string clears the URI instead of parsing it, so hasNoSource treats it as
         * absent.
         */
        public ImageRequestBuilder loadString(String uri) {
            this.uri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
            updateHttpFlag();
            return this;
        }

        /** With a resize, images already smaller than the size are left as they are. */
        public ImageRequestBuilder onlyScaleDown() {
            this.onlyScaleDown = true;
            return this;
        }

        /**
         * Applies only to http(s) URIs, through the jvc_needs_signing marker that
         * UrlSigningInterceptor handles.
         */
        public ImageRequestBuilder signUrl() {
            this.needsSigning = true;
            return this;
        }

        public ImageRequestBuilder enableNoFade() {
            this.noFade = true;
            return this;
        }

        public ImageRequestBuilder disablePlaceholder() {
            noPlaceholder = true;
            return this;
        }

        /**
         * Sets errorRes. createRequest uses it as the loading placeholder, and loadIntoTarget
         * shows it when no source is set.
         */
        public ImageRequestBuilder error(@DrawableRes int placeholderRes) {
            this.errorRes = placeholderRes;
            return this;
        }

        /**
         * Ignored when both dimensions are zero or negative, which leaves any earlier size in
         * place.
         */
        public ImageRequestBuilder resize(int width, int height) {
            if (width > 0 || height > 0) {
                targetSize = new Point(width, height);
            }
            return this;
        }

        /**
         * Other scale types are ignored and leave the previous value.
         */
        public ImageRequestBuilder scaleType(ImageView.ScaleType scaleType) {
            if (scaleType == ImageView.ScaleType.CENTER_CROP
                    || scaleType == ImageView.ScaleType.CENTER_INSIDE
                    || scaleType == ImageView.ScaleType.FIT_XY) {
                this.scaleType = scaleType;
            }
            return this;
        }

        /**
         * The list is created on the first call even if the argument is null; a null
         * transformation is skipped.
         */
        public ImageRequestBuilder transform(Transformation transformation) {
            if (transformations == null) {
                transformations = new ArrayList<>();
            }
            if (transformation != null) {
                transformations.add(transformation);
            }
            return this;
        }
    }
}
