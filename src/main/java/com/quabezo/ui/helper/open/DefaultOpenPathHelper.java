/*
 * Turns a numeric id taken from a link path into a screen to open. getBeanInfo packs the id with
 * the category and type given to the constructor, and both getIntent and open build on it, so a
 * subclass whose getBeanInfo returns null makes both give up. getIntentForClassicUri pulls the id
 * out of the path segments and hands it to getIntent. open goes through Navigator instead, and
 * posts a click TagEvent when an origin is supplied.
 */
package com.quabezo.ui.helper.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Size;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.BlockActivity;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import deeplink.Navigator;

public class DefaultOpenPathHelper implements OpenPathHelper {

    /**
     * The greedy first group leaves only the digits just before ".htm" in group 2, so
     * "nom-12-1234.htm" gives 1234. The digit group may be empty, as in "nom-.htm", and then
     * parseInt throws.
     */
    private static Pattern documentPattern = Pattern.compile("(.*)-([0-9]*)\\.htm");
    protected int mCategory;
    protected int mType;
    protected boolean mNeedsCode;

    public DefaultOpenPathHelper(int category, int type, boolean needCode) {
        mCategory = category;
        mType = type;
        mNeedsCode = needCode;
    }

    @Override
    public JVBean.BeanInfo getBeanInfo(int id, Map<String, String> param) {
        return new JVBean.BeanInfo(id, mCategory, mType);
    }

    public int getCategory() {
        return mCategory;
    }

    @Override
    public Intent getIntent(Context context, int id, Map<String, String> params) {
        JVBean.BeanInfo beanInfo = getBeanInfo(id, params);
        // A null bean info gives a null intent rather than a BlockActivity launch with no bean.
        return (beanInfo == null) ? null : new Intent(context, BlockActivity.class).putExtra("beanInfo", beanInfo);
    }

    @Override
    public Intent getIntentForClassicUri(Context context, @Size(min = 2) List<String> pathParts, Map<String, String> params) {
        // Null or too-short lists give null. So does any segment that is not a valid int,
        // including values too large for int, because the NumberFormatException is swallowed.
        if ((pathParts != null) && (pathParts.size() >= 2)) {
            // Only a first segment equal to "high-tech" reads the id from the third segment's file
            // name. Any other prefix reads the second segment, so [news, 1234] gives 1234.
            boolean isHighTech = "high-tech".equals(pathParts.get(0));

            try {
                if (!isHighTech) {
                    return getIntent(context, Integer.parseInt(pathParts.get(1)), params);
                } else if (pathParts.size() >= 3) {
                    // Pour high-tech, l'id est à la fin du nom du document (ex : nom-1234.htm)
                    Matcher matcher = documentPattern.matcher(pathParts.get(2));
                    // find() is used rather than matches(), so trailing text after ".htm" is
                    // accepted; "nom-1234.html" still gives 1234.
                    if (matcher.find()) {
                        if (matcher.groupCount() == 2) {
                            return getIntent(context, Integer.parseInt(matcher.group(2)), params);
                        }
                    }
                }
            } catch (NumberFormatException ignore) {
            }
        }

        return null;
    }

    public int getType() {
        return mType;
    }

    @Override
    public boolean needsCode() {
        return mNeedsCode;
    }

    @Override
    public boolean open(Activity activity, int id, Map<String, String> params, String origin) {
        JVBean.BeanInfo beanInfo = getBeanInfo(id, params);
        if (beanInfo == null) {
            return false;
        } else {
            Navigator.openBeanInfo(activity, beanInfo, origin);
            // The tag is posted only when an origin is given, after navigation, with the origin
            // lower-cased.
            if (origin != null) {
                new TagEvent(origin.toLowerCase(), "clic", "webview_link").post();
            }
            return true;
        }
    }

    @Override
    public Intent getIntent(Context context, Map<String, String> params) {
        // Without an id, an intent is built only when the helper doesn't need a code, and -1 is
        // then passed as the id.
        return mNeedsCode ? null : getIntent(context, -1, params);
    }

    @Override
    public boolean isOldId(List<String> pathParts) {
        // By default no path counts as an old id; the news and video helpers override this.
        return false;
    }
}
