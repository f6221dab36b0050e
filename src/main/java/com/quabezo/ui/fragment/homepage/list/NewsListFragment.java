/*
 * Generic content list whose behaviour comes from an action code and its fragment arguments.
 * createArguments packs the code, title, banner and native ad resource ids. The code chooses the
 * screen name, the tag screen and whether the fragment has its own menu. The ad units are read
 * back from the arguments. Items render as big cards.
 */
package com.quabezo.ui.fragment.homepage.list;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.cells.OfflineAdViewHolder;

import card.presenter.NativeAdPresenter;

import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import card.presenter.BigCardPresenter;

public class NewsListFragment extends DefaultBeanListFragment<JVContentBean> {

    /**
     * Builds on the base arguments for actionCode. getNativeAdUnitRes and getBannerPosition read
     * back "nativeAdKey" and "bannerAdKey". "title" is stored, but nothing in this class reads it.
     */
    public static Bundle createArguments(int actionCode, int titleRes, @StringRes int bannerResId, @StringRes int adRes) {
        final Bundle args = AbstractRecyclerFragment.createArguments(actionCode);
        args.putInt("title", titleRes);
        args.putInt("bannerAdKey", bannerResId);
        args.putInt("nativeAdKey", adRes);
        return args;
    }

    @Override
    protected boolean supportsOptionsMenu() {
        // Code 19 reuses the activity's menu; every other code gets the home menu.
        return actionCode != 19;
    }

    @Override
    protected String getScreenName() {
        // Example: NewsHighTechSection passes 50, which gives "Content_HighTech_news". Any code
        // not listed gives null.
        switch (actionCode) {
            case 11:
                return "Content_Preview";
            case 12:
                return "Content_Test";
            case 120:
                return "Content_Gaming_news";
            case 121:
                return "Content_BP_news";
            case 50:
                return "Content_HighTech_news";
            case 19:
                return "Wiki_Search_Tops";
        }
        return null;
    }

    @Override
    protected DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<JVContentBean> rv) {
        return new DefaultBeanListCardViewAdapter(rv) {
            @Override
            protected NativeAdPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
                return new BigCardPresenter<>(inflater, getScreenName());
            }
        };
    }

    @Override
    protected Class<? extends JVContentBean> getDataClass() {
        return JVContentBean.class;
    }

    @Override
    protected Screen getTagScreen() {
        // Only codes 11 and 12 map to a tag screen; all others give null.
        switch (actionCode) {
            case 11:
                return Screen.ARTICLES_PREVIEW;
            case 12:
                return Screen.ARTICLES_TEST;
            default:
                return null;
        }
    }

    @Override
    protected int getNativeAdUnitRes() {
        // Requires arguments built by createArguments. Without them getArguments() is null and
        // this throws, and a missing key gives 0.
        return getArguments().getInt("nativeAdKey");
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        return JVBeanRecyclerFragment.mtfPositions;
    }

    @Override
    protected void loadInitialSuper() {
        super.loadInitialSuper();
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
    protected int getBannerPosition() {
        // Reads the banner resource id stored by createArguments, under the same rule as the
        // native ad key.
        return getArguments().getInt("bannerAdKey");
    }

    @Override
    protected int getMediaAspectRatio() {
        return 2;
    }
}
