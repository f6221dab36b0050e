/*
 * Modal that shows an image by hosting an ImageFragment in the base class's fallback container,
 * since it returns no content view of its own.
 */
package com.quabezo.ui.fragment.modal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.ui.fragment.more.gallery.ImageFragment;

public class ImageModalFragment extends AbstractModalFragment
{
	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.comment_image);
	}

	@Override
	protected InnerFragmentInfo createInnerFragmentInfo()
	{
		Fragment fragment = new ImageFragment();
		// The modal's own arguments are passed on unchanged to the image fragment.
		fragment.setArguments(getArguments());
		return new InnerFragmentInfo(fragment);
	}
}
