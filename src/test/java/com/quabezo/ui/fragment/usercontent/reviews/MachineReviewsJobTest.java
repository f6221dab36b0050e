/*
 * Opens the game "Astra" from the home trending list and dismisses the one-time swipe tutorial. It
 * picks PC in the machine selector, then follows "Tout voir" beside "Avis et notes". In the
 * ReviewsActivity list it checks the press and readers marks and their colours, then opens the
 * press test from its row. rowOf and mark search only the RecyclerView's current child views,
 * which the tall screen qualifier gives more room to lay out.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.ReviewsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A game's reviews on the one machine picked on its page ("Avis et notes" › "Tout voir"), then its press test opened from them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class MachineReviewsJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void reviewsOfOneMachineShowTheMarksAndOpenTheTest() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        // The games tab must be selected before the trending list holds the game.
        home.findViewById(R.id.games).performClick();
        launcher.settle();
        UserSteps.tap(home.findViewById(R.id.trending), "Astra");
        // The game page is a new activity, so the wait is on leaving home.
        UserSteps.settleUntil(launcher, () -> launcher.current() != home);
        // The pager's swipe tutorial shows first, once
        final Activity tutorial = launcher.current();
        // The tutorial is its own activity and must be dismissed before the game page is current.
        UserSteps.tap(tutorial.getWindow().getDecorView(), "J'ai compris");
        UserSteps.settleUntil(launcher, () -> launcher.current() != tutorial);
        final Activity page = launcher.current();

        // The machine picked on the page: PC
        page.findViewById(R.id.machine_selector).performClick();
        // The selector opens as the current activity, so the tap below searches its window rather
        // than the page's.
        launcher.settle();
        UserSteps.tap(launcher.current().getWindow().getDecorView(), "PC");
        // Picking a machine closes the selector and returns to the same page instance.
        UserSteps.settleUntil(launcher, () -> launcher.current() == page);

        // "Avis et notes" › "Tout voir"
        UserSteps.settleUntil(launcher, () -> Launcher.viewWithText(page.getWindow().getDecorView(), "Avis et notes") != null);
        final View title = Launcher.viewWithText(page.getWindow().getDecorView(), "Avis et notes");
        assertNotNull(Launcher.visibleTexts(page).toString(), title);
        ((View) title.getParent()).findViewById(R.id.more).performClick();
        // Both conditions are needed: the activity type alone could match before the rows are
        // loaded.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ReviewsActivity
                && Launcher.visibleTexts(launcher.current()).contains("Le test de la rédaction"));
        final Activity reviews = launcher.current();
        final List<String> texts = Launcher.visibleTexts(reviews);
        assertTrue("reviews: " + reviews + " " + texts, reviews instanceof ReviewsActivity);

        // The press test's mark, then the readers' one on PC (one review of 17), each with the colour of its kind
        final RecyclerView rows = reviews.findViewById(R.id.easy_list);
        final TextView test = mark(rows, "Le test de la rédaction");
        // The press mark 16 is drawn in red, while the readers' mark 17 below is drawn in orange.
        assertEquals("16", test.getText().toString());
        assertEquals(reviews.getColor(R.color.red), test.getCurrentTextColor());
        final TextView readers = mark(rows, "Avis des joueurs");
        assertEquals("17", readers.getText().toString());
        assertEquals(reviews.getColor(R.color.orange), readers.getCurrentTextColor());

        // The press test opens from its row
        rowOf(rows, "Le test de la rédaction").findViewById(R.id.bottom_button).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() != reviews
                && Launcher.visibleTexts(launcher.current()).contains("Test d'Astra : un voyage réussi"));
        assertTrue(Launcher.visibleTexts(launcher.current()).toString(),
                Launcher.visibleTexts(launcher.current()).contains("Test d'Astra : un voyage réussi"));
    }

    /** The row of the list whose title starts with the given text. */
    private static View rowOf(RecyclerView rows, String title) {
        // Only views currently attached to the RecyclerView are searched, so a row that was not
        // laid out is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Launcher.viewWithText(rows.getChildAt(i), title) != null) {
                return rows.getChildAt(i);
            }
        }
        // Throwing AssertionError fails the test and names the missing title.
        throw new AssertionError("no row " + title);
    }

    private static TextView mark(RecyclerView rows, String title) {
        // The mark is the note_top view inside the matched row; findViewById gives null when the
        // row has none.
        return rowOf(rows, title).findViewById(R.id.note_top);
    }
}
