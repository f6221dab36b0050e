/*
 * Handles links clicked in HTML content blocks: when the linked bean is a child of the page's
 * content bean, it opens a pager over all the children at that child's position.
 */
package com.quabezo.ui.fragment.block;

import android.app.Activity;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.ui.activity.FixedPagerActivity;
import com.gardenor.util.collection.IterUtil;

import app.block.HtmlContentBlock;

abstract public class ChildrenDeepLinkInterceptor implements HtmlContentBlock.LinkListener {
    private Activity activity;

    public ChildrenDeepLinkInterceptor(Activity activity) {
        this.activity = activity;
    }

    abstract protected JVContentBean getBean();

    @Override
    public boolean handleLink(JVBean.BeanInfo bean, String source) {
        final JVContentBean contentBean = getBean();
        if (bean != null && contentBean != null && contentBean.getChildren() != null) {
            int index = -1;
            for (int i = 0; i < contentBean.getChildren().size() && index == -1; i++) {
                if (contentBean.getChildren().get(i).getId() == bean.getId()) {
                    index = i;
                }
            }
            if (index >= 0) {
                final JVBean[] array = IterUtil.toArray(contentBean.getChildren(), JVBean.class);
                FixedPagerActivity.start(activity, array, index, source);
                return true;
            }
        }
        return false;
    }
}
