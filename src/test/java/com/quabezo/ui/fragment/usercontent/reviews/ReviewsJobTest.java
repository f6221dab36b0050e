package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;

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
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.dialog.usercontent.NeedsTextDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.IntHolder;
import app.data.IntValue;
import deeplink.Navigator;
import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertTrue;

/** A review added from a game's page (a too short one refused), then the users' reviews read with it, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ReviewsJobTest {

    private static final String TEXT = "Une aventure spatiale superbe, avec des planètes variées à explorer, "
            + "une bande-son envoûtante et des combats nerveux. Quelques ralentissements sur la fin, mais rien de grave.";

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void reviewIsAddedFromTheGamePageThenReadWithTheOthers() {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        UserSteps.logIn(launcher, "Demo", "demo1234");
        Navigator.openBeanById(home, 4001, 8, 0, "Test");
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof BlockActivity
                && Launcher.visibleTexts(launcher.current()).contains("Astra"));

        // What the reviews block's "give my review" button posts
        EventBus.getDefault().post(new IntValue(4001));
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof AddReviewActivity);
        final Activity add = launcher.current();
        assertTrue("add: " + add, add instanceof AddReviewActivity);
        final Fragment form = ((FragmentActivity) add).getSupportFragmentManager().findFragmentById(R.id.container);
        add.findViewById(R.id.select_machine_block).performClick();
        launcher.settle();
        final AlertDialog machines = (AlertDialog) lastDialog(form).getDialog();
        machines.getListView().performItemClick(null, 1, 1);
        launcher.settle();
        ((SeekBar) add.findViewById(R.id.seekbar)).setProgress(16);
        // Too short: refused on the spot, with the code's message
        add.findViewById(R.id.bt_send).performClick();
        launcher.settle();
        final DialogFragment refusal = lastDialog(form);
        assertTrue("refused: " + refusal, refusal instanceof NeedsTextDialogFragment);
        refusal.dismiss();
        launcher.settle();

        ((EditText) add.findViewById(R.id.text)).setText(TEXT);
        add.findViewById(R.id.bt_send).performClick();
        launcher.settle();
        ((AlertDialog) lastDialog(form).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserSteps.settleUntil(launcher, add::isFinishing);
        assertTrue("sent and closed", add.isFinishing());

        // What the reviews block's "all reviews" button posts
        EventBus.getDefault().post(new IntHolder(4001));
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof UsersReviewsActivity
                && Launcher.visibleTexts(launcher.current()).contains("3 notes"));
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
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        UserSteps.settleUntil(launcher, () -> Launcher.visibleTexts(reviews).contains(TEXT));
        assertTrue(Launcher.visibleTexts(reviews).contains(TEXT));
    }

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
