/*
 * Adds two batches of videos to VideoListAdapter back to back, then waits for the list differ's
 * result to land on the main looper. It checks that all three items appear in arrival order.
 */
package com.gardenor.core.player.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.gardenor.core.player.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The player's video list grows as suggestions come in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoListAdapterTest {

    private static Video video(String title) {
        final Video video = new Video();
        video.setTitle(title);
        return video;
    }

    @Test
    public void laterSuggestionsAreShownAfterTheEarlierOnes() throws InterruptedException {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter takes the application, the activity and a null third argument.
        final VideoListAdapter adapter = new VideoListAdapter(RuntimeEnvironment.getApplication(), activity, null);

        adapter.add(Arrays.asList(video("First"), video("Second")));
        // The second batch is added before the first batch's diff has been applied; it must still
        // land after First and Second rather than replace them.
        adapter.add(Collections.singletonList(video("Third")));
        // The list differ works off the main thread and posts its result to the main looper.
        for (int i = 0; i < 500 && adapter.getItemCount() == 2; i++) {
            // The loop stops once the count is no longer 2, after at most 500 rounds of 10 ms.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Three items means neither batch was lost.
        assertEquals(3, adapter.getItemCount());
        assertEquals("First", adapter.getItem(0).getTitle());
        // First at index 0 and Third at index 2 show the later batch is appended at the end.
        assertEquals("Third", adapter.getItem(2).getTitle());
    }
}
