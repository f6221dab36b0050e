/*
 * Provides the shared frame for the steps of a premium onboarding flow. Each subclass supplies a
 * content layout, a screen name, a Next label, a done label and the fragment to show next.
 * createContentView nests that layout in a common frame with one Next button. Pressing Next posts
 * the next fragment on the EventBus and logs a done event, so steps chain through whatever
 * subscriber handles FragmentHolder. Back and the toolbar home button leave directly, or, when
 * isQuitConfirmationNeeded returns true, open a dialog whose OK closes the whole modal with
 * RESULT_OK.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.fragment.FragmentHolder;

import app.ui.pager.OnBackPressedListener;

import app.support.BatchTracker;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractPremiumTutorialFragment extends AbstractModalFragment implements OnBackPressedListener {

    /**
     * Confirmation dialog for quitting the flow early. A new instance is shown with no tag under
     * the tutorial fragment's child manager on each back or home press that needs it.
     */
    public static class QuitDialogFragment extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.premium_tuto_quit_title)
                    .setMessage(R.string.premium_tuto_quit_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK ends the whole modal rather than just this step, reporting
                            // RESULT_OK, then logs the skip before dismissing; Cancel only
                            // dismisses and leaves the step as it was.
                            EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK));
                            TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Skip").tag();
                            dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            }).create();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @NonNull
    protected abstract String getScreenName();

    @StringRes
    protected abstract int getNextButtonTextRes();

    @NonNull
    protected abstract AbstractModalFragment createNextFragment();

    protected void onNextPressed() {
        // The next step is not added here but posted on the EventBus inside a FragmentHolder for a
        // subscriber to display, so createNextFragment runs once per press.
        EventBus.getDefault().post(new FragmentHolder(createNextFragment()));
        TagManager.ga().event(Category.E_COMMERCE, "Premium")
                .label(getDoneEventLabel()).tag();
    }

    @NonNull
    protected abstract String getDoneEventLabel();

    @Override
    protected String getTitle() {
        return getString(R.string.premium);
    }

    /**
     * Subclasses return true to guard leaving with the quit dialog; with the default false, back
     * and home leave directly.
     */
    protected boolean isQuitConfirmationNeeded() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the press was consumed by showing the dialog; false
        // leaves the back press to its normal handling.
        if (isQuitConfirmationNeeded()) {
            new QuitDialogFragment().show(getChildFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home mirrors back: with confirmation it shows the same dialog, otherwise it hands over
        // to the activity's own back handling, and either way the item counts as handled.
        if (item.getItemId() == android.R.id.home) {
            if (isQuitConfirmationNeeded()) {
                new QuitDialogFragment().show(getChildFragmentManager(), null);
            } else {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared frame is inflated unattached, then the subclass layout is inflated straight
        // into its R.id.container, so views of both can be found from the returned view.
        View view = inflater.inflate(R.layout.premium_tutorial_fragment, container, false);

        ViewGroup fragmentContainer = view.findViewById(R.id.container);
        inflater.inflate(getLayoutId(), fragmentContainer);

        TextView okButton = view.findViewById(R.id.next_button);
        okButton.setText(getNextButtonTextRes());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // With confirmation the home icon becomes a cross; 0 asks the action bar for the
            // theme's default up indicator.
            actionBar.setHomeAsUpIndicator(isQuitConfirmationNeeded() ? R.drawable.icon_generic_cross : 0);
        }

        // Tracking runs each time the content view is built, so a recreated view logs the visit
        // again.
        TagManager.ga().screen(getScreenName()).tag();
        BatchTracker.INSTANCE.trackPageVisit(getScreenName());

        return view;
    }


}
