/*
 * Lets the user choose one machine from a list and posts a FavoriteMachineEvent with the item id,
 * title, custom dimensions and the chosen machine id. newInstance packs every input into the
 * fragment arguments so the dialog can be rebuilt after recreation. onCreateDialog reads the
 * machine ids back and resolves their names through Config. An item click then maps the tapped
 * position back to its machine id.
 */
package com.quabezo.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.gardenor.util.primitives.PrimitiveUtil;

import app.util.BundleSparseArrays;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectMachineForFavoritesFragment extends AppCompatDialogFragment {
    /**
     * machineList must be non-null; it is stored as an int array, and customDims goes in through
     * BundleSparseArrays under its own key.
     */
    public static SelectMachineForFavoritesFragment newInstance(int itemId, String gameTitle, SparseArray<String> customDims, @NonNull List<Integer> machineList) {
        Bundle args = new Bundle();
        args.putInt("beanId", itemId);
        args.putString("gameTitle", gameTitle);
        args.putIntArray("machines", PrimitiveUtil.toIntArray(machineList));
        BundleSparseArrays.putSparseStringArray(args, "customDims", customDims);

        SelectMachineForFavoritesFragment fragment = new SelectMachineForFavoritesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when the fragment was built through newInstance.
        final int[] machines = getArguments().getIntArray("machines");
        int machinesNb = machines.length;
        String[] machineNames = new String[machinesNb];
        // Names are filled in the same order as the ids, so the position passed to the click
        // listener indexes both arrays.
        for (int i = 0; i < machinesNb; i++) {
            machineNames[i] = Config.getMachineName(machines[i]);
        }

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_to_favorites_title)
                .setItems(machineNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event's machineIndex receives the machine id, not the list position;
                        // with ids [4, 7], tapping the second row posts 7. A list item click also
                        // dismisses the AlertDialog on its own, so no dismiss call is needed.
                        EventBus.getDefault().post(new FavoriteMachineEvent(getArguments().getInt("beanId"), getArguments().getString("gameTitle"),
                                BundleSparseArrays.readSparseStringArray(getArguments(), "customDims"), machines[which]));
                    }
                }).create();
    }

    /**
     * Immutable holder for the values read back from the arguments at click time.
     */
    public static class FavoriteMachineEvent {
        private int beanId;
        private String gameTitle;
        private int machineIndex;
        private SparseArray<String> customDims;

        public FavoriteMachineEvent(int beanId, String gameTitle, SparseArray<String> customDims, int machineIndex) {
            this.beanId = beanId;
            this.gameTitle = gameTitle;
            this.customDims = customDims;
            this.machineIndex = machineIndex;
        }

        public SparseArray<String> getCustomDims() {
            return customDims;
        }

        public int getBeanId() {
            return beanId;
        }

        public String getGameTitle() {
            return gameTitle;
        }

        public int getMachineIndex() {
            return machineIndex;
        }
    }
}
