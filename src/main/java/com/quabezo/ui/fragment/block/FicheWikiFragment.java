/*
 * Shows a wiki or wiki page for a game as blocks: header, loader, HTML content, pagination, game
 * info, a banner and related wikis. Links in the content go through a deep-link interceptor bound
 * to the current bean. The bean's type chooses between the wiki and wiki-page deep link and warner
 * screen, and isJvTech chooses the banner. Every share text is built from the related game's title
 * and the bean's link.
 */
package com.quabezo.ui.fragment.block;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.realm.premium.content.RealmWiki;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.GenericMoreActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.util.ViewUtils;

import io.realm.RealmModel;

import deeplink.ItemFactory;
import deeplink.OpenDestination;

import app.block.AboutGameBlock;
import app.block.BannerAdBlock;
import app.block.HtmlContentBlock;
import app.block.LoaderBlock;
import app.block.NewsHeaderBlock;
import app.block.PaginationBlock;
import app.block.RelatedWikisBlock;
import app.block.TitleBlock;

public class FicheWikiFragment extends FicheBlockFragment<Wiki> {
    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return Wiki.class;
    }

    @Override
    protected boolean isShareable() {
        // The share texts below call getRelatedGame(), so sharing is offered only when a related
        // game exists.
        return super.isShareable() && bean.getRelatedGame() != null;
    }

    public static FicheWikiFragment newInstance(JVBean bean, String selectedMachine) {
        Bundle args = FicheBlockFragment.createArguments(10, bean, selectedMachine);
        FicheWikiFragment fragment = new FicheWikiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmWiki.class;
    }

    @Override
    protected Uri getContentUri() {
        // Type 104 maps to the wiki destination and every other type to the wiki page one;
        // getWarnerScreen uses the same split.
        return ((bean.getType() == 104) ? OpenDestination.WIKI : OpenDestination.WIKIPAGE).toUri(bean.getId());
    }

    @Override
    protected int getBannerResId() {
        return bean.isJvTech() ? R.string.tech_guide_banner : R.string.guide_banner;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_WIKI;
    }

    @Override
    protected void setupBlocks() {
        // Used only to tell the related-wikis title which item type it heads.
        ItemFactory factory = new ItemFactory<>();
        // Header
        addBlock(new NewsHeaderBlock());

        // On ajoute ici le loader
        addBlock(new LoaderBlock());

        // Contenu
        addBlock(new HtmlContentBlock().setLinkListener(new ChildrenDeepLinkInterceptor(getActivity()){
            @Override
            protected JVContentBean getBean() {
                // Reads the field on each call, so links resolve against whatever bean the
                // fragment holds when they are followed.
                return FicheWikiFragment.this.bean;
            }
        }));

        // Pagination
        addBlock(new PaginationBlock.BundlePaginationBlock<>(getArguments(), "Wiki"));

        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));
        addBlock(new AboutGameBlock());

		addBlock(new BannerAdBlock(getBannerResId(), R.string.position_rectangle_mtf, R.string.position_banner_mtf));
		// Tapping this title opens the full list through onRelatedWikisClick.
		addBlock(new TitleBlock<>(getString(R.string.related_wikis), factory.ofType(Wiki.class), view -> onRelatedWikisClick(view)));
        addBlock(new RelatedWikisBlock());
    }

    private void onRelatedWikisClick(View view) {
        // Opens a list of wikis for this bean, animated from the centre of the tapped view, then
        // sends a UX 'Bounce' event labelled with the page name, here Wiki_Page_Bouncer.
        GenericMoreActivity.start(getActivity(), getString(R.string.related_wikis), -1, 10,
                bean, getSelectedMachine2(), "wikis", ViewUtils.getCenterOnScreen(view));
        TagManager.ga().event(Category.UX, "Bounce").label(getPageName() + "_Bouncer").customDimens(bean.customDimens()).tag();
	}

    @Override
    protected String getShareText() {
        return getString(R.string.wiki_sms_body, bean.getRelatedGame().getTitle(), bean.getLinkUrl());
    }

    @Override
    protected String getShareSubject() {
        return getString(R.string.wiki_share_subject, bean.getRelatedGame().getTitle());
    }

    @Override
    protected String getShareIntentText() {
        return getString(R.string.wiki_default_body, bean.getRelatedGame().getTitle(), bean.getLinkUrl());
    }

    @Override
    protected String getShareHtml() {
        return getString(R.string.wiki_mail_body, bean.getRelatedGame().getTitle(), bean.getLinkUrl());
    }

    @Override
    protected String getShareFallbackText() {
        return getString(R.string.wiki_mail_simple_body, bean.getRelatedGame().getTitle(), bean.getLinkUrl());
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        // Returns null while no bean is loaded.
        if (bean == null) {
            return null;
        } else if (bean.getType() == 104) {
            return WarnerScreen.WIKI;
        } else {
            return WarnerScreen.WIKI_PAGE;
        }
    }

    @Override
    protected String getPageName() {
        return "Wiki_Page";
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getDimensionIndex(){
        return 49;
    }
}
