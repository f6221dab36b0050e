/*
 * Drives the app through Robolectric as a logged-in reader: from a game page it opens the review
 * form, picks a machine and a mark, sends before typing any text and gets the refusal dialog, then
 * sends the long text and confirms. It then follows the readers' mark to a per-machine list, the
 * PC row, a review's modal and the end of that list. Each tap is followed by settle or
 * settleUntil, so the next lookup sees the screen it expects. The helper marks waits for a mark to
 * become tappable, and lastDialog finds the newest dialog fragment under the form.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.AddReviewActivity;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.activity.ReviewsActivity;
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.dialog.usercontent.NeedsTextDialogFragment;
import com.quabezo.ui.widget.MarksView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import deeplink.Navigator;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertTrue;

/** A review added from a game page's "my review" mark (a too short one refused), then the readers' reviews opened from its readers' mark and read with it, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ReviewsJobTest {

    /**
     * Typed only after the first send has been refused, then looked for at the end of the readers'
     * list, which ties the review sent here to the one read back.
     */
    private static final String TEXT = "Une aventure spatiale superbe, avec des planètes variées à explorer, "
            + "une bande-son envoûtante et des combats nerveux. Quelques ralentissements sur la fin, mais rien de grave.";

    /**
     * A static class rule wraps the whole class run, so one WebApi serves the single test and any
     * later test added here.
     */
    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void reviewIsAddedFromTheGamePageMarksThenReadWithTheOthers() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Lecteur", "lecteur1234");
        Navigator.openBeanById(home, 4001, 8, 0, "Test");
        // Waiting for both the activity type and the title text makes sure the activity captured
        // next is the loaded game page, not whichever screen was current before.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof BlockActivity
                && Launcher.visibleTexts(launcher.current()).contains("Astra"));
        final Activity page = launcher.current();

        // "My review": none yet, so a tap opens the form
        final MarksView mine = marks(launcher, page, R.id.avis_user);
        // The message is the list of visible texts, so a failure shows what the page actually
        // displayed.
        assertTrue(Launcher.visibleTexts(page).toString(), Launcher.visibleTexts(page).contains("Mon avis")
                && Launcher.visibleTexts(page).contains("Pas encore d'avis de joueur"));
        mine.performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddReviewActivity);
        final Activity add = launcher.current();
        assertTrue("add: " + add, add instanceof AddReviewActivity);
        // The form fragment matters because each dialog is looked up among its child fragments by
        // lastDialog.
        final Fragment form = ((FragmentActivity) add).getSupportFragmentManager().findFragmentById(R.id.container);
        add.findViewById(R.id.select_machine_block).performClick();
        launcher.settle();
        // The machine picker is the newest dialog fragment; its AlertDialog's list item at
        // position 0, the first machine, is clicked directly.
        final AlertDialog machines = (AlertDialog) lastDialog(form).getDialog();
        machines.getListView().performItemClick(null, 0, 0);
        launcher.settle();
        ((SeekBar) add.findViewById(R.id.seekbar)).setProgress(16);
        // Too short: refused on the spot, with the code's message
        add.findViewById(R.id.bt_send).performClick();
        launcher.settle();
        // This must be the refusal dialog and not the machine picker, which the previous item
        // click and settle have already closed.
        final DialogFragment refusal = lastDialog(form);
        assertTrue("refused: " + refusal, refusal instanceof NeedsTextDialogFragment);
        // Dismissed and settled, so the removal takes effect before the form is filled and sent
        // again.
        refusal.dismiss();
        launcher.settle();

        ((EditText) add.findViewById(R.id.text)).setText(TEXT);
        // With text present, the send opens a confirmation dialog instead; its positive button
        // sends the review, and the add screen then finishes.
        add.findViewById(R.id.bt_send).performClick();
        launcher.settle();
        ((AlertDialog) lastDialog(form).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserSteps.settleUntil(launcher, add::isFinishing);
        assertTrue("sent and closed", add.isFinishing());
        // Comparing with == checks that the very same game page instance comes back to the front
        // after the form closes.
        UserSteps.settleUntil(launcher, () -> launcher.current() == page);

        // The readers' mark: two machines, so the readers' reviews of each
        marks(launcher, page, R.id.avis_users).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ReviewsActivity
                && Launcher.visibleTexts(launcher.current()).contains("PC"));
        final Activity perMachine = launcher.current();
        assertTrue("per machine: " + perMachine, perMachine instanceof ReviewsActivity);
        // One row a machine, with the readers' mark: the PC one
        final RecyclerView rows = perMachine.findViewById(R.id.easy_list);
        // Only laid-out children are scanned, not every adapter item, so the PC row must be on
        // screen; if several rows say PC, the last one wins, and row stays null when none does.
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            final TextView machine = rows.getChildAt(i).findViewById(R.id.machine_name);
            if (machine != null && "PC".contentEquals(machine.getText())) {
                row = rows.getChildAt(i);
            }
        }
        assertTrue(Launcher.visibleTexts(perMachine).toString(), row != null);
        row.performClick();
        // Waits for the reviews screen to show its count text, so the rows checked next have been
        // loaded.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof UsersReviewsActivity
                && Launcher.visibleTexts(launcher.current()).contains("2 notes"));
        final Activity reviews = launcher.current();
        assertTrue("reviews: " + reviews, reviews instanceof UsersReviewsActivity);
        assertTrue(Launcher.visibleTexts(reviews).contains("Très beau et bien rythmé."));

        // A review read in full, in its modal
        reviews.findViewById(R.id.bottom_button).performClick();
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof ModalActivity);
        final Activity modal = launcher.current();
        assertTrue("modal: " + modal, modal instanceof ModalActivity);
        assertTrue(Launcher.visibleTexts(modal).contains("Très beau et bien rythmé."));

        // Further down the list: the review just added
        final RecyclerView list = reviews.findViewById(R.id.easy_list);
        // Scrolling to the last adapter position brings the newest rows into view; the review just
        // sent is expected among them.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(reviews).contains(TEXT));
        assertTrue(Launcher.visibleTexts(reviews).contains(TEXT));
    }

    /** One of the reviews block's marks on the game page, once it can be tapped. */
    private static MarksView marks(Launcher launcher, Activity page, int id) {
        // findViewById can return null until the reviews block is built, so the view is re-read on
        // each poll until it exists and is clickable.
        UserSteps.settleUntil(launcher, () -> page.findViewById(id) != null && page.findViewById(id).isClickable());
        final MarksView marks = page.findViewById(id);
        // isShown also requires every ancestor to be visible, so a mark hidden inside a collapsed
        // parent fails here.
        assertTrue("marks " + id + " shown", marks != null && marks.isShown() && marks.isClickable());
        return marks;
    }

    /**
     * Walks the form's child fragments from last to first and returns the most recently added
     * DialogFragment; if there is none, it fails the test with the full list of children.
     */
    private static DialogFragment lastDialog(Fragment form) {
        final List<Fragment> children = form.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i) instanceof DialogFragment) {
                return (DialogFragment) children.get(i);
            }
        }
        throw new AssertionError("no dialog in " + children);
    }
}
