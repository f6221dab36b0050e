/*
 * Adds a machine filter button to the games summary and supplies the shared summary base class
 * with its block ids, layout, banner and screen settings. The button's label and selected state
 * are recomputed when the view is created and again when the filter bottom sheet reports
 * validation, which also reloads the blocks. The sheet gets this fragment as its listener, so
 * onFiltersValidated is how control returns from it.
 */
package com.quabezo.ui.fragment.summary;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.quabezo.R;
import com.quabezo.ui.fragment.bottomsheet.FilterSettingsBottomSheet;
import com.quabezo.ui.fragment.bottomsheet.HPFiltersBottomSheet;
import com.quabezo.ui.fragment.common.AbstractSummaryFragment;

import app.util.PreferencesManager;

import session.SessionManager;

/**
 * Fragment showing jv games summary.
 */
public class GameSummaryFragment extends AbstractSummaryFragment implements HPFiltersBottomSheet.OnTypeActuFilterValidatedListener {
    /**
     * Ids of the blocks shown in the summary.
     */
    private static final int[] tabIds = new int[]{
            R.id.tests,
            R.id.preview,
            R.id.trending,
            R.id.releases,
            R.id.awaited,
            R.id.wiki,
    };

    MaterialButton filterButton;

    /**
     * Update the button text and state.
     *
     * @param filterButton the filter button
     */
    private void updateFilterButton(MaterialButton filterButton) {
        // The stored flag sets both the selected state and whether a count is put before the
        // label; it reads as inactive when never set.
        boolean active = PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false);
        filterButton.setSelected(active);
        if (active) {
            // The important machine ids count plus one, minus the excluded machines: with 5 ids
            // and 2 excluded this gives 5 + 1 - 2 = 4, shown as "4 • " before the filter label.
            int nbExcluded = getResources().getIntArray(R.array.important_machine_ids).length + 1 - SessionManager.getInstance().getFilterSettings().getExcludedMachines().size();
            filterButton.setText(String.format("%s • %s", nbExcluded, getString(R.string.machine_filter)));
        } else {
            filterButton.setText(getString(R.string.machine_filter));
        }
    }

    private void onFilterButtonClicked(View view) {
        // Passing this fragment lets the sheet call onFiltersValidated once the user validates.
        FilterSettingsBottomSheet filterSettingsBottomSheet = new FilterSettingsBottomSheet(this);
        filterSettingsBottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    @Override
    protected int[] getBlockFragmentIds() {
        return tabIds;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_summary;
    }

    @Override
    protected int getActionType() {
        return 18;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.games_home_banner;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    public String getGaScreenName() {
        return "Games";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because onFiltersValidated refreshes the same button later without a
        // view at hand.
        this.filterButton = view.findViewById(R.id.filterButton);
        updateFilterButton(this.filterButton);
        this.filterButton.setOnClickListener(this::onFilterButtonClicked);
    }

    @Override
    public void onFiltersValidated() {
        // Reloads the blocks for the new settings, then updates the button so its count matches
        // the new exclusion list.
        reload();
        updateFilterButton(this.filterButton);
    }
}
