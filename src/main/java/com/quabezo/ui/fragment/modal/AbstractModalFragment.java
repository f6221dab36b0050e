/*
 * Base for fragments shown as modals. On view creation it swaps the action bar's up icon for a
 * cross and sets the subclass title. It then uses the subclass content view or, when that is null,
 * falls back to a generic layout whose inner container hosts a child fragment from
 * createInnerFragmentInfo. The fragment's class name is recorded in Crashlytics on each resume.
 */
package com.quabezo.ui.fragment.modal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.ui.fragment.AbstractFragment;

abstract public class AbstractModalFragment extends AbstractFragment
{
	protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
	protected abstract String getTitle();

	/**
	 * Only consulted when createContentView returns null; returning null here leaves the fallback
	 * container empty.
	 */
	protected InnerFragmentInfo createInnerFragmentInfo()
	{
		return null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeAsUpIndicator(R.drawable.icon_generic_cross);
			actionBar.setTitle(getTitle());
		}

		View rootView = createContentView(inflater, container, savedInstanceState);
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_modal, container, false);
			// On restore the child fragment manager recreates the previous child itself, so adding
			// one again here would stack a duplicate in the inner container.
			if (savedInstanceState == null)
			{
				AbstractModalFragment.InnerFragmentInfo innerInfo = createInnerFragmentInfo();
				if (innerInfo != null)
				{
					getChildFragmentManager()
							.beginTransaction()
							.add(R.id.inner_container, innerInfo.fragment, innerInfo.tag)
							.commit();
				}
			}
		}

		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		FirebaseCrashlytics.getInstance().setCustomKey("Current fragment", getClass().getSimpleName());
	}

	protected static class InnerFragmentInfo
	{
		private Fragment fragment;
		private String tag;

		protected InnerFragmentInfo(Fragment fragment)
		{
			this(fragment, null);
		}

		protected InnerFragmentInfo(Fragment fragment, String tag)
		{
			this.fragment = fragment;
			this.tag = tag;
		}
	}
}
