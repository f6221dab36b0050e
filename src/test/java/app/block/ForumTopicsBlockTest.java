/*
 * Drives ForumTopicsBlock inside a started Robolectric FragmentActivity. Each test builds a Game
 * from JSON with the app's Gson, creates the block's view in a detached FrameLayout, then calls
 * setItem. With four topics, the block and its third topic row, forum_3, must be visible. With one
 * topic, hiding the next block through setNextBlockVisibility must leave this block shown.
 */
package app.block;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.games.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ForumTopicsBlockTest {

    @Test
    public void aGameWithFourTopicsShowsTheFirstThree() {
        // A set-up activity gives the block a themed context to inflate its layout with.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Topics sit under topics.items; four are given, one more than the rows the test name
        // counts.
        Game game = JVGsonConverter.getGson(activity).fromJson("{\"id\": 4001, \"title\": \"Astra\", \"topics\": {\"items\": ["
                + "{\"id\": 1, \"title\": \"Un\"}, {\"id\": 2, \"title\": \"Deux\"}, "
                + "{\"id\": 3, \"title\": \"Trois\"}, {\"id\": 4, \"title\": \"Quatre\"}]}}", Game.class);
        ForumTopicsBlock block = new ForumTopicsBlock();
        View view = block.createView(activity, new FrameLayout(activity), 0);

        block.setItem(game);

        assertEquals(View.VISIBLE, view.getVisibility());
        // Only the third row is checked; the test names no row for the fourth topic.
        assertEquals(View.VISIBLE, view.findViewById(R.id.forum_3).getVisibility());
    }

    @Test
    public void aBlockWithTopicsStaysShownWhenTheBlockAfterItIsHidden() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Game game = JVGsonConverter.getGson(activity).fromJson("{\"id\": 4001, \"title\": \"Astra\", \"topics\": {\"items\": ["
                + "{\"id\": 1, \"title\": \"Un\"}]}}", Game.class);
        ForumTopicsBlock block = new ForumTopicsBlock();
        View view = block.createView(activity, new FrameLayout(activity), 0);
        block.setItem(game);

        // Called after setItem, so the block already has topics when the next block goes away.
        block.setNextBlockVisibility(View.GONE);

        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
