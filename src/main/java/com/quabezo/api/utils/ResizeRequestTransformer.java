/*
 * Rewrites Picasso image requests so that HTTP(S) URLs whose path contains one of the ResourceKind
 * segments point at a pre-sized variant, picked from the request's target width and height.
 * transformRequest first strips the jvc_do_not_resize query parameter. It then hands the URL
 * string to ResourceKind.applySuffixForWidths, which scans the kinds in declaration order and lets
 * the first whose path occurs in the URL rewrite it. The rewrite inserts a suffix before the
 * segment's closing slash, so "/images/" becomes for example "/images-md/". The static
 * toLargestSuffix, toMediumSuffix and toSmallSuffix helpers use the same lookup with a fixed size
 * instead of a width.
 */
package com.quabezo.api.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import app.support.NetworkUtil2;
import app.support.VideoUrlUtil2;

/**
 * Returns a rebuilt Request whenever it changes the URI, and the original object only for
 * resource-id requests.
 */
public class ResizeRequestTransformer implements Picasso.RequestTransformer {
    /**
     * Removes the jvc_do_not_resize parameter, so the flag is dropped from the URL in both
     * branches below.
     */
    private Uri addNoResizeParam(Uri uri) {
        return NetworkUtil2.removeQueryParameter(uri, "jvc_do_not_resize");
    }

    /**
     * Requests with no target size, a non-HTTP(S) scheme or jvc_do_not_resize=true keep their path
     * and only lose the flag parameter; all others get a size suffix chosen from the larger of
     * targetWidth and targetHeight.
     */
    @Override
    public Request transformRequest(Request request) {
        // Resource-id requests are left untouched
        if (request.resourceId != 0) {
            return request;
        }

        Uri uri = request.uri;
        String scheme = uri.getScheme();

        // Supports only HTTPS and HTTP
        if (!"https".equals(scheme) && !"http".equals(scheme) || !request.hasSize() ||
            uri.isHierarchical() && uri.getBooleanQueryParameter("jvc_do_not_resize", false)) {
            // Since && binds tighter than ||, the flag is read only for hierarchical URIs, where
            // getBooleanQueryParameter does not throw.
            return request.buildUpon().setUri(addNoResizeParam(uri)).build();
        }

        uri = addNoResizeParam(uri);
        Request.Builder builder = request.buildUpon();
        // A 200x500 target passes 500, so an "/images/" URL becomes "/images-md/"; a URL matching
        // no kind is passed on unchanged.
        builder.setUri(Uri.parse(VideoUrlUtil2.encodeUrl(ResourceKind.applySuffixForWidths(uri.toString(),
                request.targetWidth, request.targetHeight))));

        return builder.build();
    }

    /**
     * Each kind maps a path segment to ascending breakpoint widths; the array length sets how many
     * SUFFIXES the kind can reach, so AVATAR and AVATARS with three widths never get "-lg".
     */
    public enum ResourceKind {
        DOWNLOADS(40, "/downloads/", 155, 300, 620, 960),
        IMAGES(40, "/images/", 155, 300, 620, 960),
        MEDIAS(60, "/medias/", 160, 480, 768, 1024),
        FILES(60, "/fichiers/", 160, 480, 768, 1024),
        AVATAR(10, "/avatar/", 30, 60, 140),
        AVATARS(10, "/avatars/", 30, 60, 140);

        /**
         * Indexed in parallel with each kind's widths, from the smallest variant to the largest.
         */
        private static String[] SUFFIXES = {
            "-xs",
            "-sm",
            "-md",
            "-lg",
        };

        /**
         * Margin added to the largest breakpoint; widths past it by less than this are still
         * treated as near the largest variant.
         */
        private final int baseSize;
        private final int[] widths;
        private final String path;

        ResourceKind(int baseSize, String path, int... widths) {
            this.baseSize = baseSize;
            this.path = path;
            this.widths = widths;
        }

        public String getPath() {
            return path;
        }

        /**
         * Picks the suffix of the first breakpoint strictly greater than width, except that
         * matching the last breakpoint falls back to the one before it. For IMAGES, 100 gives
         * "-xs", 500 gives "-md" via 620, and 800 matches 960 but still gets "-md". replaceAll
         * treats the path as a regex and rewrites every occurrence in the url.
         */
        public String rewriteForWidth(@NonNull String url, int width) {
            String suffix;

            for (int i = 0; i < widths.length; i++) {
                if (widths[i] > width) {
                    suffix = (i == widths.length - 1) ? SUFFIXES[i - 1] : SUFFIXES[i];
                    String path = this.path;
                    return url.replaceAll(path, path.substring(0, path.length() - 1) + suffix + "/");
                }
            }

            // Width is now at or above the largest breakpoint. Within baseSize of it, MEDIAS and
            // FILES stay one step down: MEDIAS at 1050, below 1024+60, gets "-md", while IMAGES at
            // 980 gets "-lg". Past that window every kind gets its last suffix, such as "-md" for
            // AVATAR at 200.
            if (widths[widths.length - 1] + baseSize > width) {
                suffix = (this != MEDIAS && this != FILES) ?
                        SUFFIXES[widths.length - 1] : SUFFIXES[widths.length - 2];
            } else {
                suffix = SUFFIXES[widths.length - 1];
            }

            String path = this.path;
            return url.replaceAll(path, path.substring(0, path.length() - 1) + suffix + "/");
        }

        /**
         * Uses the suffix at the kind's last breakpoint index, which is "-md" for the avatar kinds
         * and "-lg" for the rest.
         */
        public String rewriteToLargest(@NonNull String url) {
            String suffix = SUFFIXES[widths.length - 1];
            String path = this.path;
            return url.replaceAll(path, path.substring(0, path.length() - 1) + suffix + "/");
        }

        /**
         * With the four SUFFIXES this yields "-md" for every kind, regardless of its widths.
         */
        public String rewriteToMedium(@NonNull String url) {
            String suffix;
            try {
                suffix = SUFFIXES.length >= 2
                        ? SUFFIXES[SUFFIXES.length - 2]
                        : SUFFIXES[SUFFIXES.length - 1];
            } catch (IndexOutOfBoundsException e) {
                suffix = "";
            }
            String path = this.path;
            return url.replaceAll(path, path.substring(0, path.length() - 1) + suffix + "/");
        }

        /**
         * Likewise yields "-sm" for every kind.
         */
        public String rewriteToSmall(@NonNull String url) {
            String suffix;
            try {
                suffix = SUFFIXES.length >= 3
                        ? SUFFIXES[SUFFIXES.length - 3]
                        : SUFFIXES[SUFFIXES.length - 2];
            } catch (IndexOutOfBoundsException e) {
                suffix = "";
            }
            String path = this.path;
            return url.replaceAll(path, path.substring(0, path.length() - 1) + suffix + "/");
        }

        /**
         * Null stays null and a URL matching no kind comes back as is; the size passed on is the
         * larger of width and height.
         */
        public static String applySuffixForWidths(String url, int width, int height) {
            if (url == null) {
                return null;
            }

            // The first kind whose path occurs in the URL wins; "/avatar/" does not match inside
            // "/avatars/" because of its closing slash.
            for (ResourceKind kind : values()) {
                if (url.contains(kind.getPath())) {
                    return kind.rewriteForWidth(url, Math.max(width, height));
                }
            }
            return url;
        }

        public static String toLargestSuffix(String url) {
            if (url == null) {
                return null;
            }
            for (ResourceKind kind : values()) {
                if (url.contains(kind.getPath())) {
                    return kind.rewriteToLargest(url);
                }
            }
            return url;
        }

        public static String toMediumSuffix(String url) {
            if (url == null) {
                return null;
            }
            for (ResourceKind kind : values()) {
                if (url.contains(kind.getPath())) {
                    return kind.rewriteToMedium(url);
                }
            }
            return url;
        }

        public static String toSmallSuffix(String url) {
            if (url == null) {
                return null;
            }
            for (ResourceKind kind : values()) {
                if (url.contains(kind.getPath())) {
                    return kind.rewriteToSmall(url);
                }
            }
            return url;
        }
    }
}
