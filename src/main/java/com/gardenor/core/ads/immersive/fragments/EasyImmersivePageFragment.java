/*
 * Base for every page in the immersive pager; it tracks whether this page is the one on screen and
 * reports a screen view when it becomes so. A page is visible when its position matches the
 * current horizontal index and the vertical index is 0 for a parent or 1 for a child.
 * onViewCreated reads both indexes from the activity and parent pager, and onIndexChanged receives
 * them from outside; both feed setVisibility, which calls onVisible only on a change. The flag is
 * kept in instance state, so a restored page that was visible does not report again.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;

/**
 * Base implementation for an immersive parent or child page.
 */
public abstract class EasyImmersivePageFragment extends Fragment
{
	private static final String POSITION = "position";
	private static final String VISIBLE  = "visible";

	protected int     mAdId;
	protected int     mPosition;
	protected boolean mVisible;


	@NonNull
	protected static Bundle getBundle(int adId, int position)
	{
		Bundle b = new Bundle();
		b.putInt("adId", adId);
		b.putInt(POSITION, position);
		return b;
	}


	/**
	 * Synchronized and change-only, so repeated index events with the same result call onVisible
	 * once.
	 */
	private synchronized void setVisibility(boolean visible)
	{
		if (mVisible != visible)
		{
			mVisible = visible;
			onVisible(mVisible);
		}
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAdId = getArguments().getInt("adId");
		mPosition = getArguments().getInt(POSITION);

		if (savedInstanceState != null)
			mVisible = savedInstanceState.getBoolean(VISIBLE);
	}


	public void onIndexChanged(int horizontalPosition, int verticalPosition)
	{
		setVisibility(horizontalPosition == mPosition && verticalPosition == (isChild() ? 1 : 0));
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(VISIBLE, mVisible);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		// The casts require the host activity to be an EasyImmersiveActivity and the parent an
		// EasyVerticalPagerFragment, or they throw.
		int activityHorizontalPosition = ((EasyImmersiveActivity) getActivity()).getCurrentHorizontalPosition();
		int fragmentVerticalPosition = ((EasyVerticalPagerFragment) getParentFragment()).getCurrentVerticalPosition();
		setVisibility(activityHorizontalPosition == mPosition && fragmentVerticalPosition == (isChild() ? 1 : 0));
	}


	protected void onVisible(boolean visible)
	{
		if (visible)
		{
			EasyImmersiveManager easyImmersive = EasyImmersiveManager.get(getContext());
			// Screen names are 1-based: position 0 reports as "parent_1" or "child_1".
			String screenName = (isChild() ? "child_" : "parent_") + (mPosition + 1);
			SparseArray<String> customDims = isChild()
				? easyImmersive.getChildCustomDims(mAdId, mPosition)
				: easyImmersive.getCustomDimens(mAdId);
			easyImmersive
				.ga().screen(screenName)
				.customDimens(customDims)
				.tag();
		}
	}


	protected abstract boolean isChild();
}
