/*
 * Lets the user turn a machine-exclusion filter on or off and, while it is on, choose which
 * machines to hide. Excluded ids come from the session profile or saved state, with a copy kept as
 * the baseline, and the live set is handed to MachineAdapter. Its switch listeners edit that set
 * in place, write it to the profile with false on each toggle, and mark the adapter changed. When
 * the screen stops with changes, the set is written again with true, the additions and removals
 * against the baseline are reported, RESULT_OK is set and the baseline moves to the current set.
 * The header switch writes the preference directly, and the adapter inserts or removes the machine
 * rows to match.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.gardenor.analytics.TagManager;

import animation.ItemAnimationListeners;

import com.quabezo.ui.activity.BaseSettingsActivity;

import app.support.BatchTracker;

import session.SessionManager;

import app.util.PreferencesManager;

import deeplink.Navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.google.common.base.Predicates.in;
import static com.google.common.base.Predicates.not;
import static com.quabezo.models.api.config.Config.MACHINE_ALIAS_CONVERTER;
import static com.gardenor.analytics.ga.Category.CRM;
import static com.gardenor.util.collection.IterUtil.isEmpty;

public class FilterSettingsActivity extends BaseSettingsActivity {

    /**
     * Drawn from Navigator.nextUniqueId when the class loads, for callers that start this screen
     * for a result.
     */
    public static final int requestCode = Navigator.nextUniqueId();
    private FilterUtils.MachineAdapter adapter;
    /**
     * Excluded ids as they were when the screen opened or when onStop last stored them;
     * reportFilterChanges compares against this set.
     */
    private Set<Integer> originalExcluded;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArraySet<Integer> unselectedMachines;
        boolean exclusionEnabled;
        // Only restored state can start out changed; a fresh screen starts with nothing to save.
        boolean hasChanges=false;
        if (savedInstanceState == null) {
            unselectedMachines = new ArraySet<>(SessionManager.getInstance().getProfile().getExcludedMachines());
            exclusionEnabled = PreferencesManager.getInstance(this).getBoolean(FilterUtils.PREF_EXCLUSION_FILTER, false);
            originalExcluded = new ArraySet<>(unselectedMachines);
        } else {
            // Reads the lists written by onSaveInstanceState, so recreation keeps unsaved toggles
            // together with the old baseline.
            unselectedMachines = new ArraySet<>(savedInstanceState.getIntegerArrayList("unselectedMachines"));
            exclusionEnabled = savedInstanceState.getBoolean("checked");
            hasChanges=savedInstanceState.getBoolean("needsSaving");
            originalExcluded = new ArraySet<>(savedInstanceState.getIntegerArrayList("originalExcludedMachines"));
        }
        RecyclerView list = findViewById(R.id.list);

        list.setLayoutManager(new LinearLayoutManager(this));
        // Fades rows in from alpha 0 and out to alpha 0, which shows when the machine rows are
        // inserted or removed as a block.
        list.setItemAnimator(new ItemAnimationListeners() {

            @Override
            protected void animateAddImpl(@NonNull RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                        .alpha(1f)
                        .setDuration(getAddDuration())
                        .setInterpolator(getInterpolator())
                        .setListener(new ItemAnimationListeners.AddAnimationListener(holder))
                        .setStartDelay(getAddStartDelay())
                        .start();
            }

            @Override
            protected void animateRemoveImpl(@NonNull RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                        .alpha(0f)
                        .setDuration(getRemoveDuration())
                        .setInterpolator(getInterpolator())
                        .setListener(new RemoveAnimationListener(holder))
                        .setStartDelay(getRemoveStartDelay())
                        .start();
            }

            @Override
            protected void prepareAddAnimation(@NonNull RecyclerView.ViewHolder holder) {
                // New rows start fully transparent so that animateAddImpl has something to fade
                // in.
                holder.itemView.setAlpha(0);
            }
        });
        // The adapter keeps this same set object and edits it, so getExcludedIds reflects every
        // toggle.
        list.setAdapter(adapter = new FilterUtils.MachineAdapter(this, unselectedMachines, exclusionEnabled,hasChanges));
        FilterUtils.reportScreenView();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Sets are copied into ArrayLists because the bundle stores integer lists.
        outState.putIntegerArrayList("unselectedMachines", new ArrayList<>(adapter.getExcludedIds()));
        outState.putIntegerArrayList("originalExcludedMachines", new ArrayList<>(originalExcluded));
        outState.putBoolean("checked", adapter.isExclusionEnabled());
        outState.putBoolean("needsSaving", adapter.hasChanges());
    }

    @Override
    public void finish() {
        // The result is taken when the screen finishes, before onStop.
        if (adapter.hasChanges())
            setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With no toggles the profile is not rewritten. A confirmed change
        // saves with true, while each toggle saved with false.
        if (!adapter.hasChanges())
            return;
        SessionManager.getInstance().getProfile().setExcludedMachines(this, adapter.getExcludedIds(), true);
        // The diff must run before the next lines replace the baseline, or both sides would be
        // equal and nothing would be reported.
        FilterUtils.reportFilterChanges(adapter.getExcludedIds(), originalExcluded);
        setResult(Activity.RESULT_OK);
        // With the new baseline and changed cleared, a later onStop with no further toggles
        // returns early.
        originalExcluded = new ArraySet<>(adapter.getExcludedIds());
        adapter.changed = false;
    }

    public static class FilterUtils {

        /**
         * Preference key for the whole filter, also read by DynamicPagerActivity to decide whether
         * to apply machine filtering.
         */
        public static final String PREF_EXCLUSION_FILTER = "EXCLUSION_FILTER";

        /**
         * Sends at most two events: ids in excludedIds but not in originalExcluded are labelled
         * added, and the reverse are labelled removed. Each group is converted to aliases with
         * MACHINE_ALIAS_CONVERTER and joined with underscores. For example, a baseline of {1,2}
         * and a current set of {2,3} report the alias of 3 as added and the alias of 1 as removed.
         */
        public static void reportFilterChanges(Set<Integer> excludedIds, Set<Integer> originalExcluded) {
            Iterable<Integer> addedMachineIds = Iterables.filter(excludedIds, not(in(originalExcluded)));
            Iterable<String> addedAliases = Iterables.transform(addedMachineIds, MACHINE_ALIAS_CONVERTER);

            // No event is sent for a side with no differences.
            if (!isEmpty(addedAliases)) {
                TagManager.ga().event(CRM, "Filter")
                        .label("added")
                        .customDimens(41, TextUtils.join("_", addedAliases))
                        .tag();
            }
            Iterable<Integer> removedMachineIds = Iterables.filter(originalExcluded, not(in(excludedIds)));
            Iterable<String> removedAliases = Iterables.transform(removedMachineIds, MACHINE_ALIAS_CONVERTER);
            if (!isEmpty(removedAliases)) {
                TagManager.ga().event(CRM, "Filter")
                        .label("removed")
                        .customDimens(41, TextUtils.join("_", removedAliases))
                        .tag();
            }
        }

        /**
         * Records the same screen name with both the analytics tag manager and BatchTracker.
         */
        public static void reportScreenView() {
            TagManager.ga().screen("Filtered_devices").tag();
            BatchTracker.INSTANCE.trackPageVisit("Filtered_devices");
        }

        /**
         * Position 0 is the header switch for the whole filter. While the preference is on,
         * positions 1 to n are the important machines and the last position is the old-machines
         * entry, so 5 machines give 7 rows, against 1 row while it is off.
         */
        public static class MachineAdapter extends RecyclerView.Adapter<MachineViewHolder> {
            // machine id used for the "old machines" entry
            private static final Integer OLD_MACHINES_API_ID = 171740;
            /**
             * The activity's set; listeners add or remove ids in it directly.
             */
            private Set<Integer> excludedIds;
            private List<Machine> machines;
            private Context context;
            /**
             * Last preference value seen, used by refreshExclusionState to notice a flip.
             */
            private boolean exclusionEnabled;
            /**
             * Set by any toggle or filter flip, and reset directly by the activity's onStop once
             * the set is stored.
             */
            private boolean changed;

            /**
             * Keeps, in resource order, only the ids from R.array.important_machine_ids that
             * Config.getMachine resolves; unknown ids are skipped.
             */
            public MachineAdapter(Context context, Set<Integer> excludedMachineIds, boolean exclusionEnabled, boolean hasChanges) {
                this.context = context;
                this.excludedIds = excludedMachineIds;
                this.exclusionEnabled = exclusionEnabled;
                this.changed = hasChanges;
                ImmutableList.Builder<Machine> builder;
                int[] ids = context.getResources().getIntArray(R.array.important_machine_ids);

                builder = ImmutableList.builderWithExpectedSize(ids.length);
                for (int id : ids) {
                    Machine m = Config.getMachine(id);
                    if (m != null) {
                        builder.add(m);
                    }
                }
                this.machines = builder.build();
            }

            /**
             * Compares the stored preference with the cached flag and, on a flip, inserts or
             * removes the machine rows plus the old-machines row, always from position 1 so the
             * header stays in place. With 5 machines that is 6 rows at position 1; with no flip
             * nothing happens.
             */
            private void refreshExclusionState() {
                boolean currentExclusionPref = PreferencesManager.getInstance(context).getBoolean(PREF_EXCLUSION_FILTER, false);
                if (currentExclusionPref != exclusionEnabled) {
                    exclusionEnabled = currentExclusionPref;
                    changed = true;
                    if (exclusionEnabled) {
                        notifyItemRangeInserted(1, machines.size() + 1);
                    } else {
                        notifyItemRangeRemoved(1, machines.size() + 1);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Reads the preference rather than the cached flag, so the count already matches
                // once the header listener has written it.
                return PreferencesManager.getInstance(context).getBoolean(PREF_EXCLUSION_FILTER, false) ?
                        1 + machines.size() + 1 : 1;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return R.id.filter_title_header_type;
                } else if (position == getItemCount() - 1) {
                    return R.id.filter_old_type;
                } else {
                    return R.id.easy_default_cell_view_type;
                }
            }

            public Set<Integer> getExcludedIds() {
                return excludedIds;
            }

            public boolean isExclusionEnabled() {
                return exclusionEnabled;
            }

            public boolean hasChanges() {
                return changed;
            }

            @Override
            public void onBindViewHolder(final MachineViewHolder holder, int position) {
                final String textContent;
                final boolean checked;
                final CompoundButton.OnCheckedChangeListener listener;
                int viewType = getItemViewType(position);
                if (viewType == R.id.filter_title_header_type) {
                    textContent = "";
                    // The header's switch mirrors the stored preference, and its text stays empty.
                    checked = PreferencesManager.getInstance(context).getBoolean(PREF_EXCLUSION_FILTER, false);
                    listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The preference is written first because refreshExclusionState and
                            // getItemCount both read it.
                            PreferencesManager.getInstance(context).putBoolean(PREF_EXCLUSION_FILTER, isChecked);
                            refreshExclusionState();
                            TagManager.ga().event(CRM, "Filter")
                                    .label(isChecked ? "Filter_on" : "Filter_off")
                                    .tag();
                        }
                    };
                } else if (viewType == R.id.filter_old_type) {
                    // The spacer shows only on the old-machines row and is hidden on machine rows,
                    // since recycled holders can move between the two.
                    holder.spacer.setVisibility(View.VISIBLE);
                    textContent = context.getString(R.string.platform_old_machines);
                    // A switch that is on means the machine is shown, so its id is excluded while
                    // the switch is off.
                    checked = !excludedIds.contains(OLD_MACHINES_API_ID);
                    listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                excludedIds.remove(OLD_MACHINES_API_ID);
                            } else {
                                excludedIds.add(OLD_MACHINES_API_ID);
                            }
                            // Each toggle is written at once with false, and onStop later writes
                            // the final set with true.
                            SessionManager.getInstance().getProfile().setExcludedMachines(context, excludedIds, false);
                            changed = true;
                        }
                    };
                } else {
                    // Position minus one skips the header row.
                    final Machine machine = machines.get(position - 1);
                    holder.spacer.setVisibility(View.GONE);
                    textContent = machine.getName();
                    checked = !excludedIds.contains(machine.getId());
                    listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // At 20 or more exclusions, switching a machine off is refused and the switch
                            // is turned back on. Its listener is detached meanwhile, so the reset
                            // is not handled as a toggle. The old-machines row does not check this
                            // limit.
                            if (!isChecked && excludedIds.size() >= 20) {
                                Toast.makeText(context, context.getString(R.string.filter_max_items, 20), Toast.LENGTH_SHORT).show();
                                holder.switchView.setOnCheckedChangeListener(null);
                                holder.switchView.setChecked(true);
                                holder.switchView.setOnCheckedChangeListener(this);
                            } else {
                                if (isChecked) {
                                    excludedIds.remove(machine.getId());
                                } else {
                                    excludedIds.add(machine.getId());
                                }
                                SessionManager.getInstance().getProfile().setExcludedMachines(context, excludedIds, false);
                                changed = true;
                            }
                        }
                    };
                }
                holder.switchView.setText(textContent);
                // The listener is removed before setChecked, so binding a recycled holder does not
                // fire the previous row's listener, and the new one is attached afterwards.
                holder.switchView.setOnCheckedChangeListener(null);
                holder.switchView.setChecked(checked);
                holder.switchView.setOnCheckedChangeListener(listener);
            }

            @Override
            public MachineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v;
                // The header has its own layout, while machine rows and the old-machines row share
                // the cell layout.
                if (viewType == R.id.filter_title_header_type) {
                    v = LayoutInflater.from(context).inflate(R.layout.header_filter_machines, parent, false);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.cell_filter_settings, parent, false);
                }
                return new MachineViewHolder(v);
            }
        }

        /**
         * Finds the row's views once, when the row is inflated, so binding does not search the
         * view tree again.
         */
        private static class MachineViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            CompoundButton switchView;
            Space spacer;

            public MachineViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                switchView = itemView.findViewById(R.id.machine_switch);
                spacer = itemView.findViewById(R.id.space);
            }
        }
    }
}
