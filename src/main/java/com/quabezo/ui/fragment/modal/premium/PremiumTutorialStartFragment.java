/*
 * Shows the first screen of a premium tutorial modal. It builds the base content view and sets a
 * title whose important part is coloured with the accent colour. The host activity's result is set
 * to OK as soon as the view is created. It points the next step to PremiumTutorialContentFragment
 * and supplies the screen name and done-event label used for tracking.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.gardenor.util.view.TextViewUtil;

public class PremiumTutorialStartFragment extends AbstractPremiumTutorialFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the layout from getLayoutId(), so the title lookup below depends
        // on fragment_premium_tutorial_start containing start_title.
        View view = super.createContentView(inflater, container, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.start_title);
        // Passes the full title string, the substring to highlight and the accent colour to
        // TextViewUtil, then sets the text it returns on the view.
        title.setText(TextViewUtil.setTextColor(title, getString(R.string.premium_tuto_start_title), getString(R.string.premium_tuto_start_title_important), ContextCompat.getColor(getContext(), R.color.colorAccent)));

        // Sets the result during view creation rather than on completion, so the activity reports
        // OK even if the user leaves at this first step.
        getActivity().setResult(Activity.RESULT_OK);
        return view;
    }

    @Override
    protected boolean isQuitConfirmationNeeded() {
        // Leaving at this step asks the user to confirm first.
        return true;
    }

    @Override
    protected int getNextButtonTextRes() {
        return R.string.premium_tuto_start_button;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_premium_tutorial_start;
    }

    @Override
    @NonNull
    protected AbstractModalFragment createNextFragment() {
        return new PremiumTutorialContentFragment();
    }

    @Override
    @NonNull
    protected String getScreenName() {
        return "Premium_Onboarding_Welcome";
    }

    @Override
    @NonNull
    protected String getDoneEventLabel() {
        return "Premium_Onboarding_Video_Quality_Done";
    }
}
