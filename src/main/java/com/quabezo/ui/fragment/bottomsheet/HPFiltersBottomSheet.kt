/*
 * Offers a set of homepage news types as checkboxes that behave like a radio group: exactly one
 * box is checked and that box is disabled, so it can only be cleared by checking another. The
 * current choice lives in checkedTypeIds, parsed from a comma-separated string on the user profile
 * and rewritten by the change handler. On cancel, the choice is expanded into the full stored
 * form, saved back as a comma-separated string and the listener is notified. The companion's
 * TYPE_ACTUS list is shared by every instance and holds the live checkbox for each type between
 * onViewCreated and onDestroyView.
 */
package com.quabezo.ui.fragment.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.quabezo.R
import com.quabezo.models.api.user.UserProfile
import com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment

/**
 * Bottom sheet that shows different type of news that can be checked to filter content on Homepage
 */
class HPFiltersBottomSheet(
    /**
     * Listener of filters
     */
    private val listener: OnTypeActuFilterValidatedListener
) : BottomSheetDialogFragment() {

    /** Set of type IDs currently checked **/
    private val checkedTypeIds: MutableSet<Int> by lazy {
        // Lazy so the profile string is read only once the fragment is attached; each
        // comma-separated piece must parse as an Int, otherwise toInt throws
        // NumberFormatException.
        UserProfile.getTypeActuChecked(activity).split(",").map { it.toInt() }.toHashSet()
    }

    /**
     * Equality and hashing include the current checkbox reference, so the same entry compares
     * differently once its cb is assigned or cleared.
     */
    class TypeActu(val id: Int, val nameResourceId: Int, var cb: MaterialCheckBox?, val tagName: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is TypeActu) return false

            if (id != other.id) return false
            if (nameResourceId != other.nameResourceId) return false
            if (cb != other.cb) return false
            if (tagName != other.tagName) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id
            result = 31 * result + nameResourceId
            result = 31 * result + (cb?.hashCode() ?: 0)
            result = 31 * result + tagName.hashCode()
            return result
        }

        override fun toString(): String {
            return "TypeActu(id=$id, nameResourceId=$nameResourceId, cb=$cb, tagName=$tagName)"
        }
    }

    /**
     * Add check boxes views from the list of type actus
     */
    private fun addTypeActuCheckBoxes(container: ViewGroup) {
        TYPE_ACTUS.forEachIndexed { index, typeActu ->
            val v = LayoutInflater.from(container.context).inflate(R.layout.item_type_actu, container, false)
            val cb = v.findViewById<MaterialCheckBox>(R.id.machine_switch)
            typeActu.cb = cb
            cb.text = getText(typeActu.nameResourceId)
            // Index 0 is handled first, so its checkbox is already set when later entries read
            // TYPE_ACTUS[0].cb; when "All" is checked every other box starts unchecked.
            if (index == 0) {
                // "All" case
                cb.isChecked =
                    !UserProfile.hasSomeActuUnchecked(context)
            } else {
                cb.isChecked = !TYPE_ACTUS[0].cb!!.isChecked && checkedTypeIds.contains(typeActu.id)
            }
            cb.isEnabled = !cb.isChecked
            // The listener is attached after the initial isChecked, so setting up the boxes does
            // not trigger the change handler.
            cb.setOnCheckedChangeListener { buttonView, isChecked -> onTypeActuCheckedChanged(index, typeActu, buttonView, isChecked) }
            container.addView(v)
        }
    }


    /**
     * Actions when [BottomSheetDialogFragment] is canceled
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Selecting "All" stores the IDs of every entry including 0, so containing 0 marks the
        // "All" choice and is replaced by the profile's full type list.
        if (checkedTypeIds.contains(0)) {
            checkedTypeIds.clear()
            checkedTypeIds.addAll(UserProfile.allTypes)
        } else {

            // Id 13 stands for all video types (GAME_TYPE_IDS), and 56 brings 57 with it. Both are added or
            // removed together so the stored set stays consistent.
            if (checkedTypeIds.contains(13)) {
                checkedTypeIds.addAll(NewsfeedListFragment.GAME_TYPE_IDS.toList())
            } else {
                checkedTypeIds.removeAll(NewsfeedListFragment.GAME_TYPE_IDS.toList())
            }

            if (checkedTypeIds.contains(56)) {
                checkedTypeIds.add(57)
            } else {
                checkedTypeIds.remove(57)
            }
        }

        // Stored in the same comma-separated form that checkedTypeIds, getTaggingLabel and
        // countSelectedTypes parse.
        UserProfile.setTypeActuChecked(activity, checkedTypeIds.joinToString(","))

        listener.onFiltersValidated()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_hp_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ll = view.findViewById<LinearLayout>(R.id.bottom_sheet_container)

        addTypeActuCheckBoxes(ll)
        val behavior = BottomSheetBehavior.from(view.findViewById(R.id.standard_bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        // TYPE_ACTUS is shared across instances, so the checkbox references are dropped here to
        // avoid keeping the destroyed view hierarchy reachable.
        TYPE_ACTUS.forEach { it.cb = null }
        super.onDestroyView()
    }

    /**
     * Listener for filters changes
     */
    interface OnTypeActuFilterValidatedListener {
        fun onFiltersValidated()
    }

    companion object {
        private val TYPE_ACTUS = arrayListOf(
            TypeActu(0, R.string.all_actu, null, "All"),
            TypeActu(50, R.string.all_news, null, "News"),
            TypeActu(55, R.string.type_previews, null, "Previews"),
            TypeActu(56, R.string.type_tests_gaming, null, "Tests_gaming"),
            TypeActu(13, R.string.type_videos, null, "Videos")
        )

        /**
         * Uncheck the other checkboxes when one gets checked and update the checked type IDs
         */
        private fun HPFiltersBottomSheet.onTypeActuCheckedChanged(
            position: Int,
            typeActu: TypeActu,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            /**
             * Ignore events when checkbox is unchecked
             */
            if (isChecked) {
                // Unchecking the other boxes fires this handler again for each with isChecked
                // false, which only re-enables them.
                with(TYPE_ACTUS.filter { it.cb != buttonView }) {
                    forEach { it.cb?.isChecked = false }
                }
                // The set holds only the latest choice, for example checking Previews leaves
                // exactly {55}, and checking "All" gives {0, 50, 55, 56, 13}.
                checkedTypeIds.clear()

                /**
                 * "All" case
                 */
                if (position == 0) {
                    checkedTypeIds.addAll(TYPE_ACTUS.map { it.id })
                } else {
                    checkedTypeIds.add(typeActu.id)
                }

            }
            // Reactivate clicking on checkbox if not checked already
            buttonView.isEnabled = !buttonView.isChecked
        }

        /**
         * Return the tagging label built from the checked types
         */
        fun getTaggingLabel(context: Context): String {
            // When a subset is stored, the tag names of the matching non-"All" entries are joined
            // in list order, so a stored "55,56,57" yields "Previews_Tests_gaming"; 57 has no
            // entry and adds nothing.
            return if (UserProfile.hasSomeActuUnchecked(context)) {
                val checkedIds =
                    UserProfile
                        .getTypeActuChecked(context)
                        .split(",")
                        .map { id ->
                            id.toInt()
                        }
                        .toHashSet()
                TYPE_ACTUS
                    .drop(1)
                    .filter {
                        checkedIds.contains(it.id)
                    }
                    .joinToString("_") { it.tagName }
            } else {
                TYPE_ACTUS[0].tagName
            }
        }

        /**
         * Return the number of checked types, ignoring video types
         *
         * @return Number of checked types
         */
        fun countSelectedTypes(context: Context): Int {
            // Game type IDs, 57 and 53 are removed before counting, so a stored "50,56,57" counts
            // as 2.
            val subTypes =
                UserProfile
                    .getTypeActuChecked(context)
                    .split(",")
                    .map { id -> id.toInt() }
                    .toHashSet()
            subTypes.removeAll(NewsfeedListFragment.GAME_TYPE_IDS.toList())
            subTypes.remove(57)
            subTypes.remove(53)

            return subTypes.size
        }
    }
}
