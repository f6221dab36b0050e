/*
 * Game links carry their id in the last path segment, either as "jeu-1234" or as "1234-name".
 * findCodeFromClassicPath tries the two patterns in order and the first full match decides.
 * getIntentForClassicUri passes the result to the inherited getIntent, which uses category 8.
 */
package com.quabezo.ui.helper.open;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Size;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamePathHelper extends DefaultOpenPathHelper {
    /**
     * matches() requires the whole segment to fit. "jeu-1234" fits the first pattern,
     * "1234-zelda-botw" the second, and "zelda-1234" neither.
     */
    private static final Pattern[] POSSIBLE_PATTERNS = new Pattern[]{
            Pattern.compile("jeu-([0-9]+)"),
            Pattern.compile("([0-9]+)-.+"),
    };

    public GamePathHelper() {
        super(8, -1, true);
    }

    public static Integer findCodeFromClassicPath(@Size(min = 2) List<String> pathParts) {
        Integer code = null;

        if ((pathParts != null) && (pathParts.size() >= 2)) {
            // Extrait l'id du dernier segment de l'uri (ex : 1234-zelda-botw)
            for (Pattern pattern : POSSIBLE_PATTERNS) {
                Matcher matcher = pattern.matcher(pathParts.get(pathParts.size() - 1));
                if (matcher.matches()) {
                    try {
                        // Digits too large for int, such as "jeu-99999999999", fail here. The
                        // break still ends the loop, so the second pattern is not tried after the
                        // first one has matched.
                        code = Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException ignore) {
                        code = null;
                    }
                    break;
                }
            }
        }

        return code;
    }

    @Override
    public Intent getIntentForClassicUri(Context context, @Size(min = 2) List<String> pathParts, Map<String, String> params) {
        Integer code = findCodeFromClassicPath(pathParts);
        // A null code (no match, a bad number, or fewer than two segments) gives a null intent.
        if (code != null) {
            return getIntent(context, code, params);
        } else
            return null;
    }
}
