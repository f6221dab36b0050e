/*
 * Tests ReviewsBlock in a started Robolectric activity. A game with one machine id and no reviews
 * field is set on the block. A tap on the avis_jvc mark must leave the block visible. A block
 * whose view was created but never measured must report not on screen, both before and after
 * checkScreenPosition runs.
 */
package app.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
public class ReviewsBlockTest {

    @Test
    public void theSiteMarkOfAGameWithoutReviewsCanBeTapped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No reviews in the JSON, and a single machine id, 10.
        Game game = JVGsonConverter.getGson(activity).fromJson(
                "{\"id\": 4001, \"title\": \"Astra\", \"machines\": [10]}", Game.class);
        ReviewsBlock block = new ReviewsBlock();
        // The tracking name is set before the view is created and the item bound.
        block.setTrackingName("Fiche_Jeu");
        View view = block.createView(activity, new FrameLayout(activity), 0);
        block.setItem(game);

        // performClick runs the listener at once, so the assertion sees the state it leaves.
        view.findViewById(R.id.avis_jvc).performClick();

        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aBlockNotYetMeasuredOrHiddenIsNotOnScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReviewsBlock block = new ReviewsBlock();
        // No item is set and the parent FrameLayout is never attached or laid out.
        block.createView(activity, new FrameLayout(activity), 0);
        assertFalse("not measured yet", block.isOnScreen());

        block.checkScreenPosition();
        assertFalse("hidden", block.isOnScreen());
    }
}
