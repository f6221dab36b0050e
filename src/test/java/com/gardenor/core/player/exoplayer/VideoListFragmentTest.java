/*
 * Adds a VideoListFragment, built with a VideoListAdapter, under the tag list and recreates the
 * activity. It then checks that the new fragment manager restores a fragment of that class under
 * the same tag.
 */
package com.gardenor.core.player.exoplayer;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.gardenor.core.player.adapter.VideoListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The player's video list page survives its activity being recreated, as after a rotation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoListFragmentTest {

    @Test
    public void theListIsRestoredWhenTheActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        // commitNow applies the transaction at once, so the fragment is in the saved state when
        // the activity is recreated.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VideoListFragment(new VideoListAdapter(RuntimeEnvironment.getApplication(), activity, null)), "list")
                .commitNow();

        // recreate saves state, destroys the activity and builds a new one. The fragment manager
        // then re-instantiates the fragment by class through the default factory, so
        // VideoListFragment must also be constructible without the adapter argument used above.
        controller.recreate();

        // The fragment is looked up through controller.get() again, because the activity instance
        // was replaced.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("list") instanceof VideoListFragment);
    }
}
