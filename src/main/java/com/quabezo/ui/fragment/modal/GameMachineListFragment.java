/*
 * Machine picker for a game. createArguments stores the game id, the current machine, the
 * candidate machines and the analytics dimensions, and the list built from them starts with a null
 * entry meaning all machines. The chosen machine and the game id go back in the result bundle, and
 * each pick also posts a tag event with the row's label.
 */
package com.quabezo.ui.fragment.modal;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.events.tagging.TagEvent;
import com.gardenor.analytics.TagManager;

import app.util.BundleSparseArrays;

import app.support.BatchTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GameMachineListFragment extends AbstractModalListFragment<Machine>
{
	public static Bundle createArguments(int gameId, Machine selectedMachine, Collection<Machine> machines, SparseArray<String> customDimensions)
	{
		Bundle args = new Bundle();
		args.putInt("beanId", gameId);
		args.putParcelable("selectedMachine", selectedMachine);
		if (machines != null)
		{
			// Copied into an ArrayList because Bundle stores parcelable lists of that type; a null
			// collection leaves the key unset, and the list then holds only the all-machines row.
			args.putParcelableArrayList("machines", new ArrayList<>(machines));
		}
		BundleSparseArrays.putSparseStringArray(args, "customDims", customDimensions);
		return args;
	}

	@Override
	protected String getItemLabel(Machine machine)
	{
		if (machine == null)
		{
			return getString(R.string.game_all_machines);
		}
		else
		{
			return machine.getName();
		}
	}

	@Override
	protected int getDefaultIndex()
	{
		Machine selectedMachine = getArguments().getParcelable("selectedMachine");
		// Relies on data already being set; a null selection matches the leading null at index 0,
		// and a machine not found in the list gives -1, so no row is checked.
		return data.indexOf(selectedMachine);
	}

	@Override
	protected List<Machine> getData()
	{
		ArrayList<Machine> savedMachines = getArguments().getParcelableArrayList("machines");
		List<Machine> machines = savedMachines != null ? new ArrayList<>(savedMachines) : new ArrayList<Machine>();
		// a null entry stands for all machines
		machines.add(0, null);
		return machines;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.game_all_machines);
	}

	@Override
	protected Bundle createResultBundle(Machine selectedMachine)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("selectedMachine", selectedMachine);
		bundle.putInt("beanId", getArguments().getInt("beanId"));
		return bundle;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TagManager.ga()
		          .screen("Game_Devices")
		          .customDimens(BundleSparseArrays.readSparseStringArray(getArguments(), "customDims"))
		          .tag();

		BatchTracker.INSTANCE.trackPageVisit("Game_Devices");
	}

	@Override
	protected void selectItem(int position)
	{
		super.selectItem(position);
		new TagEvent("game_lists", "clic_device", getItemLabel(data.get(position))).post();
	}

}
