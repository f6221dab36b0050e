/*
 * Opens news links with category 50. isOldId treats a second path segment of at most four
 * characters, such as "1234", as an old id.
 */
package com.quabezo.ui.helper.open;

import java.util.List;

public class NewsPathHelper extends DefaultOpenPathHelper {
    public NewsPathHelper() {
        super(50, -1, true);
    }

    @Override
    public boolean isOldId(List<String> pathParts) {
        if ((pathParts != null) && (pathParts.size() >= 2)) {
            // Vieux id = code d'au plus 4 caractères
            return pathParts.get(1).length() <= 4;
        } else
            return false;
    }
}
