/*
 * Guide page that reuses the test page fragment unchanged except for the reported page name, with
 * a factory that builds its arguments the same way as the other pages.
 */
package com.quabezo.ui.fragment.block;

import android.os.Bundle;

import com.quabezo.models.api.common.JVBean;

public class FicheGuideFragment extends FicheTestFragment {

    public static FicheGuideFragment newInstance2(final JVBean test, final String screenAfter) {
        final Bundle args = createArguments(10, test, screenAfter);
        final FicheGuideFragment fragment = new FicheGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "Guide_Page";
    }
}
