/*
 * Base for pages whose bean is content carrying related news and top comments. Subclasses build
 * their pages from helpers that add comment, related-news and native-ad blocks in display order.
 * Saved comments are rebound to the activity after restore, and every share text is filled from
 * the bean's title, link and, for mail, its type name.
 */
package com.quabezo.ui.fragment.block;

import app.block.BannerAdBlock;
import android.view.View;

import androidx.annotation.StringRes;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.ui.activity.GenericMoreActivity;
import com.quabezo.ui.activity.ShowCommentsActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.block.CommentsBlock;
import app.block.RelatedNewsBlock;
import app.block.TitleBlock;

import deeplink.ItemFactory;

import app.util.ViewUtils;

abstract public class FicheArticleFragment<T extends JVContentBean & IRelatedNews> extends FicheBlockFragment<T> {
    /**
     * Opens the list screen for the bean and the machine chosen through getSelectedMachine2,
     * starting from the centre of the clicked view, then logs a UX "Bounce" event labelled with
     * the page name plus "_Bouncer".
     */
    private void openMoreNews(View v) {
        GenericMoreActivity.start(getActivity(),
                getString(R.string.block_title_news_do_not_miss),
                -1,
                3,
                bean,
                getSelectedMachine2(),
                "news",
                ViewUtils.getCenterOnScreen(v));

        TagManager.ga().event(Category.UX, "Bounce").label(getPageName() + "_Bouncer")
                .customDimens(bean.customDimens())
                .tag();
    }

    protected void addCommentBlocks() {
        // The comments block takes the title block, and onReadProgress tells a title block whether
        // the block after it is visible, so the two must be added in this order. The title is
        // capped at 2 items and opens the full comments screen for the bean.
        final ItemFactory factory = new ItemFactory<>();
        final TitleBlock titleBlock =
                new TitleBlock<>(
                        getString(R.string.comments_title),
                        factory.ofType(UserComment.class),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowCommentsActivity.start(getActivity(), bean);
                            }
                        }
                ).withMaxCount(2);
        addBlock(titleBlock);
        addBlock(new CommentsBlock(titleBlock));
    }

    /**
     * adPosition, the string resource whose text is the native ad unit, is passed only to the
     * related news block; the title block always uses the fixed string.
     */
    protected void addRelatedNewsBlocks(@StringRes int adPosition) {
        addBlock(new TitleBlock<>(
                getString(R.string.block_title_news_do_not_miss),
                null,
                this::openMoreNews
        ));
        // Adds the related-news block right after its title, so that title follows the block's
        // visibility.
        addBlock(new RelatedNewsBlock<T>(true, adPosition));
    }

    @Override
    protected void restoreData() {
        // Each saved top comment is given the current activity; nothing happens when there is no
        // bean, no top comments or no comment data.
        if (bean != null) {
            if (bean.getTopComments() != null && bean.getTopComments().getData() != null) {
                for (UserComment comment : bean.getTopComments().getData()) {
                    comment.restoreContext(getActivity());
                }
            }
        }
    }

    @Override
    protected String getShareHtml() {
        // The HTML mail body and its plain fallback take the title, the link and the type name,
        // while the default and SMS bodies take only the title and the link.
        return getString(R.string.article_mail_body,
                bean.getTitle(),
                bean.getLinkUrl(),
                Config.getTypeName(bean.getType()));
    }

    @Override
    protected String getShareFallbackText() {
        return getString(R.string.article_mail_simple_body,
                bean.getTitle(),
                bean.getLinkUrl(),
                Config.getTypeName(bean.getType()));
    }

    @Override
    protected String getShareSubject() {
        return getString(R.string.article_share_subject, bean.getTitle());
    }

    @Override
    protected String getShareIntentText() {
        return getString(R.string.article_default_body,
                bean.getTitle(),
                bean.getLinkUrl());
    }

    @Override
    protected String getShareText() {
        return getString(R.string.article_sms_body,
                bean.getTitle(),
                bean.getLinkUrl());
    }

    /**
     * Adds the page's native ad unit, requested like its other ads through a banner block, below
     * the content.
     */
    protected void addNativeAdBlock(@StringRes int nativeAdUnit) {
        // The rectangle and banner positions below the fold are passed along with the unit.
        addBlock(new BannerAdBlock(nativeAdUnit, R.string.position_rectangle_btf, R.string.position_banner_btf));
    }
}
