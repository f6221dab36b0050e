/*
 * Shows the last onboarding step, where both the toolbar home button and the end button close the
 * whole modal with RESULT_OK, and only the end button also logs a finished event. Unlike the other
 * steps it builds its own view without the shared tutorial frame. It sets the action bar title
 * itself and tracks a screen visit each time the view is created.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quabezo.R;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.support.BatchTracker;

import org.greenrobot.eventbus.EventBus;

public class PremiumTutorialEndFragment extends AbstractModalFragment {
    @Override
    protected String getTitle() {
        return getString(R.string.premium);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the modal outright instead of returning to the previous step.
        if (item.getItemId() == android.R.id.home) {
            EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK));
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // The title is applied when the view is built, before the layout is inflated.
            actionBar.setTitle(getTitle());
        }

        View view = inflater.inflate(R.layout.fragment_premium_tutorial_end, container, false);

        view.findViewById(R.id.end_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with the same RESULT_OK as the home button, then records that the
                // onboarding was finished.
                EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK));
                TagManager.ga().event(Category.E_COMMERCE, "Premium")
                        .label("Premium_Onboarding_Finished_Done").tag();
            }
        });

        TagManager.ga().screen("Premium_Onboarding_Finished").tag();
        BatchTracker.INSTANCE.trackPageVisit("Premium_Onboarding_Finished");

        return view;
    }
}
