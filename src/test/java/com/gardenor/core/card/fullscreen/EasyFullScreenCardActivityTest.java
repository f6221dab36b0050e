/*
 * Opens EasyFullScreenCardActivity through its own launching intent with params that carry a title
 * and a text. It then checks that the title view shows the title text.
 */
package com.gardenor.core.card.fullscreen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.gardenor.core.R;
import com.gardenor.core.card.EasyCardsParams;
import com.gardenor.core.views.textview.EasyTextUiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The full-screen card shows the params it is opened with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyFullScreenCardActivityTest {

    @Test
    public void theTitleViewShowsTheTitle() {
        EasyCardsParams params = new EasyCardsParams();
        // The second constructor argument is null for both texts; the title is still expected
        // verbatim.
        params.setTitle(new EasyTextUiParams("Nouveau", null));
        params.setText(new EasyTextUiParams("Découvrez les vidéos", null));

        // The params reach the activity only through the intent from getLaunchingIntent. setup
        // then runs the activity to the resumed state so its views are bound before the lookup.
        EasyFullScreenCardActivity activity = Robolectric.buildActivity(EasyFullScreenCardActivity.class,
                EasyFullScreenCardActivity.getLaunchingIntent(RuntimeEnvironment.getApplication(), params)).setup().get();

        // Only the title is asserted; the text set above is not read back.
        assertEquals("Nouveau", ((TextView) activity.findViewById(R.id.easy_full_card_title)).getText().toString());
    }
}
