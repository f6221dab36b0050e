/*
 * Lists top wikis through the WikiListFragment machinery. It replaces only the adapter and the two
 * screen identifiers.
 */
package com.quabezo.ui.fragment.homepage.wiki;

import android.os.Bundle;

import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;

/**
 * The top wikis: tips and solutions (content of type 74, action 19), shown as big cards.
 */
public class TopWikiListFragment extends WikiListFragment {

    /**
     * Builds the generic list arguments with action 19, for hosts to pass when creating this
     * fragment.
     */
    public static Bundle createArguments() {
        return AbstractRecyclerFragment.createArguments(19);
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Wiki> recyclerView) {
        return new Adapter(recyclerView);
    }

    @Override
    protected String getScreenName() {
        return "Wiki_Tops";
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.WIKI_TOPS;
    }
}
