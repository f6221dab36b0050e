/*
 * Base for the child page shown below a parent page. It adds a skin read from its arguments and a
 * toolbar whose close button broadcasts a local "goToParent" intent carrying this page's position.
 * It also locks the parent vertical pager while the child's own content is scrolled down.
 * Subclasses build their arguments through getBundle, which layers the skin onto the ad id and
 * position bundle. onCreate reads the skin back, and onViewCreated then styles the toolbar with
 * it.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.model.Skin;

public abstract class EasyImmersiveChildFragment extends EasyImmersivePageFragment
{
	protected static final String SKIN = "skin";

	protected Skin    mSkin;
	protected Toolbar mToolbar;


	@NonNull
	protected static Bundle getBundle(int adId, Skin skin, int position)
	{
		// Reuses the page bundle so the base class's onCreate finds the ad id and position under
		// the keys it reads.
		Bundle b = getBundle(adId, position);
		b.putParcelable(SKIN, skin);
		return b;
	}


	protected void close()
	{
		Intent intent = new Intent("goToParent");
		intent.putExtra("position", mPosition);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after the base onCreate, so mAdId and mPosition are already set; the skin is null
		// when a subclass passes none, as the video page does.
		mSkin = getArguments().getParcelable(SKIN);
	}


	@Override
	protected boolean isChild()
	{
		return true;
	}


	protected void onVerticalScrollChanged(int verticalScroll)
	{
		Fragment parent = getParentFragment();
		// Any scroll above zero locks paging and zero unlocks it, e.g. scroll 120 locks and scroll
		// 0 unlocks; a parent of any other type is left alone.
		if (parent instanceof EasyVerticalPagerFragment)
			((EasyVerticalPagerFragment) parent).setPagingLocked(verticalScroll > 0);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mToolbar = view.findViewById(R.id.easy_toolbar);
		// Layouts without this id get no toolbar, and styleToolbar is only called when one exists.
		if (mToolbar != null)
		{
			styleToolbar();
			mToolbar.setNavigationContentDescription(R.string.easy_close);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					close();
				}
			});
		}
	}


	protected void styleToolbar()
	{
		mToolbar.setBackgroundColor(mSkin.getBackgroundColor());
		// mSkin must be non-null here; a skin colour of "black" in any case picks the white icon,
		// any other value the black one, and subclasses created without a skin override this
		// method.
		mToolbar.setNavigationIcon(
			"black".equalsIgnoreCase(mSkin.getColor())
				? R.drawable.ic_close_white_24dp
				: R.drawable.ic_close_black_24dp);
	}
}
