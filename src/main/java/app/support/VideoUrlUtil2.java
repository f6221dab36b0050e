/*
 * Helpers for video URLs: percent-encode a string, extract a YouTube id or a path-based media id,
 * and recognise Dailymotion or YouTube hosts by substring match on the host.
 */
package app.support;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoUrlUtil2 {

    /**
     * The lookbehind starts the match right after watch?v=, /videos/ or embed/ and ends it before
     * #, & or ?. For ...watch?v=abc123&t=5 it yields abc123.
     */
    private static final Pattern videoIdPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed/)[^#&\\?]*");

    /**
     * Keeps ASCII letters, digits and the listed punctuation. Every other char becomes % plus two
     * uppercase hex digits from bits 4–7 and 0–3, so a space gives %20 and & gives %26. A null url
     * throws.
     */
    public static String encodeUrl(String url) {
        StringBuilder buf = new StringBuilder();

        int i = 0;
        int l = url.length();

        while( i < l ) {
            char c = url.charAt(i);
            if( c >= '0' && c <= '9'
                    || c >= 'a' && c <= 'z'
                    || c >= 'A' && c <= 'Z') {
                buf.append(c);
            } else if( ":/-_.!~*'()\"".indexOf(c) >= 0 ) {
                buf.append(c);
            } else {
                int j = (c & 0xf0) >> 4;
                buf.append('%');
                buf.append(toHexChar(j));
                j = c & 0xf;
                buf.append(toHexChar(j));
            }
            i++;
        }
        return buf.toString();
    }

    private static char toHexChar(int i) {
        if( i < 10 ) {
            return (char) ('0' + i);
        } else {
            return (char) ('A' + i - 10);
        }
    }


    public static String getYoutubeId(String url) {
        if( url != null ) {
            Uri uri = Uri.parse(url);
            if( uri.getHost() != null ) {
                if( uri.getHost().contains("youtu.be") ) {
                    return uri.getLastPathSegment();
                }
                if( uri.getHost().contains("www.youtube.com") ) {
                    Matcher matcher = videoIdPattern.matcher(url);
                    while( matcher.find() ) {
                        return matcher.group();
                    }
                }
            }
        }
        return null;
    }

    public static String getMediaId(String url) {
        if (url == null) {
            return null;
        }

        // The id is the last path segment cut at the first underscore. A segment abc_title gives
        // abc; a segment that begins with an underscore gives an empty string.
        String videoId = Uri.parse(url).getLastPathSegment();

        if(TextUtils.isEmpty(videoId)){
            return null;
        }

        String[] pieces   = videoId.split("_");
        videoId           = pieces[0];

        return videoId;
    }

    public static boolean isDailymotionUrl(String url) {
        if( url != null ) {
            String host = Uri.parse(url).getHost();
            return host != null && (host.contains("dailymotion.com") || host.contains("dai.ly"));
        }
        return false;
    }

    public static boolean isYoutubeUrl(String url){
        if( url != null ) {
            String host = Uri.parse(url).getHost();
            return host != null && (host.contains("youtu.be") || host.contains("www.youtube.com"));
        }
        return false;
    }
}
