/*
 * Modal showing a game's details. The static show method packs the game id, custom dimensions and
 * machine into arguments and starts the GAME_DETAILS modal. The fragment supplies no content view,
 * so the base class hosts a GameDetailsBlockFragment built from those arguments. On activity
 * creation the screen is tagged for analytics with the stored dimensions.
 */
package com.quabezo.ui.fragment.modal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.block.GameDetailsBlockFragment;
import com.gardenor.analytics.TagManager;

import app.util.BundleSparseArrays;

import app.support.BatchTracker;

import deeplink.Navigator;

public class GameDetailsModalFragment extends AbstractModalFragment
{
	public static void show(Activity activity, Game game, String machine)
	{
		Bundle args = new Bundle();
		// A null game opens nothing and tracks nothing.
		if (game != null)
		{
			args.putInt("beanId", game.getId());
			BundleSparseArrays.putSparseStringArray(args, "customDims", game.customDimens());
			args.putString("machine", machine);
			Navigator.startModalWithArgs(activity, Navigator.ModalType.GAME_DETAILS, args);

			WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(activity);
			if (warnerTagManager.isWarnerGame(game))
			{
				// Integer.valueOf also throws for a null machine, so for example "12" is tracked
				// with id 12, while null or "pc" is tracked with a null id.
				Integer machineId;
				try
				{
					machineId = Integer.valueOf(machine);
				}
				catch (NumberFormatException e)
				{
					// non-numeric machine values are sent without a machine id
					machineId = null;
				}
				warnerTagManager.trackPageView(WarnerScreen.GAME_INFO, game, game, machineId);
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.game_details);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		TagManager.ga()
		          .screen("Game_Infos")
		          .customDimens(BundleSparseArrays.readSparseStringArray(getArguments(), "customDims"))
		          .tag();

		BatchTracker.INSTANCE.trackPageVisit("Game_Infos");
	}

	@Override
	protected InnerFragmentInfo createInnerFragmentInfo()
	{
		// Reads the keys written by show; only called when the base class built its fallback
		// layout without saved state.
		int gameId = getArguments().getInt("beanId");
		String machine = getArguments().getString("machine");
		Fragment fragment = GameDetailsBlockFragment.newInstance(gameId, machine);
		return new InnerFragmentInfo(fragment);
	}
}
