/*
 * Binds an EasyPagerStrip to a ViewPager whose EasyInfinitePagerAdapter has never been given data.
 * It then checks that the strip adds no child views.
 */
package com.gardenor.core.carousel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A carousel's strip can be bound before the carousel's data has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyInfinitePagerAdapterTest {

    @Test
    public void stripBoundBeforeDataLoadsShowsNoDot() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        // No data is ever passed to this adapter, so the strip sees it in its empty state. getItem
        // only returns a blank fragment to satisfy the abstract method.
        pager.setAdapter(new EasyInfinitePagerAdapter<String>(activity.getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            protected Fragment getItem(String data, int dataPosition) {
                return new Fragment();
            }
        });
        // The strip gets its own context from the activity and is never attached to a window.
        final EasyPagerStrip strip = new EasyPagerStrip(activity);

        // setViewPager runs straight after setAdapter with no data loaded, and must cope with that
        // instead of failing.
        strip.setViewPager(pager);

        // Zero children: an empty adapter yields no dots.
        assertEquals(0, strip.getChildCount());
    }
}
