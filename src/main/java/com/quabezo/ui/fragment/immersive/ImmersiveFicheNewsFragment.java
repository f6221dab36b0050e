/*
 * Presents the news page inside an immersive container. Unlike the others it is built with 3 as
 * its first argument. While its view exists, a scroll listener reports the scroll view's offset to
 * the parent ImmersiveBlockFragment, which it must be placed in. onViewCreated registers the
 * listener, onDestroyView removes it, and the page reports no banner.
 */
package com.quabezo.ui.fragment.immersive;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.fragment.block.FicheBlockFragment;
import com.quabezo.ui.fragment.block.FicheNewsFragment;

public class ImmersiveFicheNewsFragment extends FicheNewsFragment {

    public static ImmersiveFicheNewsFragment create(JVBean bean) {

        // The third argument is null, as in every other immersive fiche variant.
        Bundle extras = FicheBlockFragment.createArguments(3, bean, null);

        ImmersiveFicheNewsFragment fragment = new ImmersiveFicheNewsFragment();
        fragment.setArguments(extras);

        return fragment;
    }


    /**
     * Set only when a scroll view existed at view creation, and reset to null when the view is
     * destroyed.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no scroll view, nothing is registered and the field stays null.
        if (observableScrollView != null) {
            // Each scroll event casts the parent and passes on the current scrollY. The page must
            // live inside an ImmersiveBlockFragment.
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    ((ImmersiveBlockFragment) getParentFragment()).onVerticalScrollChanged(observableScrollView.getScrollY());
                }
            };
            observableScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before super.onDestroyView. Nulling the field keeps a recreated
        // view from reusing it.
        ImmersiveBlockFragment.removeScrollListener(this, scrollChangedListener);
        scrollChangedListener = null;
        super.onDestroyView();
    }

    /**
     * Reports that the immersive news page shows no banner.
     */
    @Override
    protected boolean hasBanner() {
        return false;
    }
}
