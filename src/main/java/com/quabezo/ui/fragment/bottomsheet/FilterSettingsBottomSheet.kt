/*
 * Shows a bottom sheet listing machines the user can exclude, backed by a MachineAdapter that
 * tracks the excluded IDs, an exclusion switch state and whether anything changed. When first
 * opened it loads the excluded set from the session's user profile and the switch from the
 * "EXCLUSION_FILTER" preference, and keeps a copy as the baseline. Rotation and recreation go
 * through onSaveInstanceState and onViewCreated, which must agree on the bundle keys. Dismissing
 * the sheet persists and reports the new set only when the adapter reports changes.
 */
package com.quabezo.ui.fragment.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quabezo.R
import com.quabezo.ui.activity.FilterSettingsActivity.FilterUtils
import com.quabezo.ui.activity.FilterSettingsActivity.FilterUtils.MachineAdapter
import animation.ItemAnimationListeners
import app.util.PreferencesManager
import session.SessionManager
import deeplink.Navigator

class FilterSettingsBottomSheet(
        private val listener: HPFiltersBottomSheet.OnTypeActuFilterValidatedListener
) : BottomSheetDialogFragment() {

    private var adapter: MachineAdapter? = null
    /**
     * Baseline set from when the sheet was first opened; it is carried across recreation so the
     * change report compares against the real starting point rather than a restored intermediate
     * state.
     */
    private var originalExcludedMachines: Set<Int>? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Relies on onViewCreated having created the adapter; with no changes, cancelling leaves
        // the profile and listener untouched.
        if (adapter!!.hasChanges()) {
            listener.onFiltersValidated()
            val userProfile = SessionManager.getInstance().getUserProfile()
            userProfile.setExcludedMachines(context, adapter!!.excludedIds, true)
            FilterUtils.reportFilterChanges(adapter!!.excludedIds, originalExcludedMachines)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_filter_settings, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These four keys are read back in onViewCreated; a renamed key here must be renamed there
        // too, or restored values fall back to the Bundle defaults.
        outState.putIntegerArrayList("unselectedMachines", ArrayList(adapter!!.excludedIds))
        outState.putIntegerArrayList("originalExcludedMachines", ArrayList(originalExcludedMachines))
        outState.putBoolean("checked", adapter!!.isExclusionEnabled)
        outState.putBoolean("needsSaving", adapter!!.hasChanges())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val machines: ArraySet<Int>
        val checked: Boolean
        var needsSaving = false
        // A null bundle means a fresh open, so state comes from the profile and preferences;
        // otherwise the in-progress edit and its needsSaving flag are restored so a change made
        // before rotation is still saved on cancel.
        if (savedInstanceState == null) {
            machines = ArraySet(SessionManager.getInstance().getUserProfile().excludedMachines)
            checked = PreferencesManager.getInstance(context).getBoolean("EXCLUSION_FILTER", false)
            // A separate copy of the loaded set, so the baseline keeps its contents even if the
            // set handed to the adapter is modified.
            originalExcludedMachines = ArraySet(machines)
        } else {
            machines = ArraySet(savedInstanceState.getIntegerArrayList("unselectedMachines"))
            checked = savedInstanceState.getBoolean("checked")
            needsSaving = savedInstanceState.getBoolean("needsSaving")
            originalExcludedMachines = ArraySet(savedInstanceState.getIntegerArrayList("originalExcludedMachines"))
        }

        val rv = view.findViewById<RecyclerView>(R.id.list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.itemAnimator = object : ItemAnimationListeners() {}

        adapter = MachineAdapter(context, machines, checked, needsSaving)

        rv.adapter = adapter
        // Opens fully expanded, and skipCollapsed makes a downward drag dismiss the sheet instead
        // of stopping at a half-height state.
        val behavior = BottomSheetBehavior.from(view.findViewById(R.id.standard_bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        rv.isNestedScrollingEnabled = true

        FilterUtils.reportScreenView()
    }


    companion object {
        private val defaultValue = Navigator.nextUniqueId()
    }
}
