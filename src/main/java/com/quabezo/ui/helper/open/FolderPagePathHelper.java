/*
 * Opens folder page links with category 51 and type 67, reading the id from the fourth path
 * segment up to its first dot.
 */
package com.quabezo.ui.helper.open;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Size;

import java.util.List;
import java.util.Map;

public class FolderPagePathHelper extends DefaultOpenPathHelper {
    public FolderPagePathHelper() {
        super(51, 67, true);
    }

    @Override
    public Intent getIntentForClassicUri(Context context, @Size(min = 4) List<String> pathParts, Map<String, String> params) {
        if ((pathParts != null) && (pathParts.size() >= 4)) {
            try {
                // A fourth segment "1234.htm" gives 1234. A segment that starts with a dot gives
                // an empty string, which fails parsing, so null is returned.
                return getIntent(context, Integer.parseInt(pathParts.get(3).split("\\.")[0]), params);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }
}
