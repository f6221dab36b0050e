/*
 * Lists Article items as big cards, with a banner and inserted native ads enabled. The integer
 * actionCode selects the analytics screen name and tag screen. Arguments from createArguments
 * carry the title and the banner and native ad resource keys, which the ad getters read back from
 * getArguments().
 */
package com.quabezo.ui.fragment.homepage.list;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quabezo.models.api.articles.Article;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.OfflineAdViewHolder;
import card.presenter.BigCardPresenter;
import card.presenter.NativeAdPresenter;

public class ArticleListFragment extends DefaultBeanListFragment<Article>
{
    /**
     * The fragment must be created with these arguments: getBannerPosition and getNativeAdUnitRes
     * call getArguments() directly, and a missing key reads as 0.
     */
    public static Bundle createArguments(int type, int title, @StringRes int bannerAdKey, @StringRes int nativeAdKey) {
        Bundle args = AbstractRecyclerFragment.createArguments(type);
        args.putInt("title", title);
        args.putInt("bannerAdKey", bannerAdKey);
        args.putInt("nativeAdKey", nativeAdKey);
        return args;
    }

    @Override
    protected String getScreenName()
    {
        // Maps 11 to preview, 12 to test, 51 to high-tech tests and 52 to high-tech guides; any
        // other code gives null.
        if(actionCode == 11) {
            return "Content_Preview";
        } else if(actionCode == 12) {
            return "Content_Test";
        } else if(actionCode == 51) {
            return "Content_HighTech_tests";
        } else if(actionCode == 52) {
            return "Content_HighTech_guides";
        }
        return null;
    }

    @Override
    protected DefaultBeanListFragment<Article>.DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<Article> view)
    {
        return new DefaultBeanListCardViewAdapter(view)
        {
            @Override
            protected NativeAdPresenter<Article, OfflineAdViewHolder> createRenderer()
            {
                // Each card presenter receives the same screen name, so cards are labelled after
                // the actionCode mapping above.
                return new BigCardPresenter<>(inflater, getScreenName());
            }
        };
    }

    @Override
    protected Screen getTagScreen() {
        // Only codes 11 and 12 have a tag screen; 51 and 52 get a screen name above but null here.
        if(actionCode == 11) {
            return Screen.ARTICLES_PREVIEW;
        } else if(actionCode == 12) {
            return Screen.ARTICLES_TEST;
        }
        return null;
    }

    @Override
    protected Class<? extends Article> getDataClass()
    {
        return Article.class;
    }

    @Override
    protected int getNativeAdUnitRes() {
        return getArguments().getInt("nativeAdKey");
    }

    @Override
    protected void loadInitialSuper() {
        super.loadInitialSuper();
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        // Banner unit ids come from a static array shared with every JVBeanRecyclerFragment user.
        return JVBeanRecyclerFragment.mtfPositions;
    }

    @Override
    protected int getBannerPosition() {
        return getArguments().getInt("bannerAdKey");
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @Override
    protected int getMediaAspectRatio() {
        // Media is rendered at an aspect ratio of 2, as an integer.
        return 2;
    }
}
