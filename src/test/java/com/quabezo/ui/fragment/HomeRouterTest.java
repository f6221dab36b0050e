/*
 * Checks how HomeRouter.createBlockFragment picks a page class from an item's category and type,
 * judging only the class of the fragment it returns. Category 50 gives the news page even with
 * type 55, which under category 51 gives the preview page. Under category 51 the type alone
 * chooses among four pages, or returns no fragment for an unlisted type such as 999.
 */
package com.quabezo.ui.fragment;

import android.app.Application;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.fragment.block.FicheFolderFragment;
import com.quabezo.ui.fragment.block.FicheNewsFragment;
import com.quabezo.ui.fragment.block.FichePreviewFragment;
import com.quabezo.ui.fragment.block.FicheTestFragment;
import com.quabezo.ui.fragment.block.FicheWikiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which page shows an item: its category first, then its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeRouterTest {

    /**
     * Every item gets id 1, so only category and type differ between the cases.
     */
    private static JVBean bean(int category, int type) {
        final JVBean bean = new JVBean();
        bean.setId(1);
        bean.setCategory(category);
        bean.setType(type);
        return bean;
    }

    /**
     * Calls getClass on the result, so a null return would throw here; that is why the no-page
     * case calls createBlockFragment directly.
     */
    private static Class<?> page(int category, int type) {
        return HomeRouter.createBlockFragment(bean(category, type), "test").getClass();
    }

    @Test
    public void categoryDecidesBeforeType() {
        // A news item keeps the news page whatever its type says
        assertEquals(FicheNewsFragment.class, page(50, 55));
        assertEquals(FichePreviewFragment.class, page(51, 55));
        assertEquals(FicheTestFragment.class, page(51, 76));
        assertEquals(FicheFolderFragment.class, page(51, 67));
        assertEquals(FicheWikiFragment.class, page(51, 104));
    }

    @Test
    public void itemOfNoKnownKindHasNoPage() {
        assertNull(HomeRouter.createBlockFragment(bean(51, 999), "test"));
    }
}
