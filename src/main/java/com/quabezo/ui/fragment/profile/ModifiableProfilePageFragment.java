/*
 * Base class for profile lists whose owner can select entries and delete them. The modify menu
 * item calls startModifying, which redraws the cells with checkboxes. Subclass cells add and
 * remove keys in selectedIds. Delete copies those keys into deletedIds, calls the subclass's
 * deleteSelected, then cancelModifying clears the selection and reloads. deletedIds survives
 * instance-state saving, and processData leaves out every item that isItemSelected matches against
 * it. Subclasses supply the key function, key saving and restoring, the match test and the actual
 * removal.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.quabezo.R;
import com.quabezo.ui.fragment.more.IHomeAsUpEnable;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import base.BaseActivity;

public abstract class ModifiableProfilePageFragment<T extends Parcelable, I>
		extends ProfilePageFragment<T>
		implements IHomeAsUpEnable
{
	/**
	 * Keys deleted during this fragment's life; it is saved and restored under "deletedKeys".
	 */
	protected Set<I> deletedIds;
	/**
	 * Kept as a list; onPrepareOptionsMenu compares its size with the data size to choose which
	 * menu items show.
	 */
	protected List<I> selectedIds = new ArrayList<>();

	protected boolean modifying;

	protected MenuItem modifyItem;
	protected MenuItem selectAllItem;
	protected MenuItem unselectAllItem;
	protected MenuItem deleteItem;

	@Override
	protected void onDeselected()
	{
		// Leaving the page ends modify mode.
		if( modifying )
			cancelModifying();
	}

	@Override
	protected void refreshLoginState()
	{
		getActivity().invalidateOptionsMenu();
		super.refreshLoginState();
	}

	@SuppressWarnings( "ConstantConditions" )
	protected void startModifying()
	{
		this.modifying = true;
		getActivity().invalidateOptionsMenu();

		// The adapter refresh is posted to the main thread so that every cell rebinds and shows
		// its checkbox.
		ThreadUtil.postInMainThread( new Runnable() {
			@Override
			public void run() {
				getAdapter().notifyDataSetChanged();
			}
		} );
	}

	protected void cancelModifying()
	{
		// The whole reset is posted, so selectedIds is still filled right after this returns.
		ThreadUtil.postInMainThread( new Runnable() {
			@Override
			public void run() {
				modifying = false;
				selectedIds.clear();
				getActivity().invalidateOptionsMenu();
				loadFirstPage( true );
			}
		} );
	}

	@Override
	public boolean onHomeAsUpSelected( final MenuItem item )
	{
		// While modifying, the up arrow (shown as a cross) cancels modify mode and consumes the
		// event instead of navigating.
		if( modifying )
		{
			cancelModifying();
			return true;
		}

		return false;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void onCreate( @Nullable final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// A fresh fragment starts with an empty set. A restored one takes whatever restoreKeys
		// returns, which the shown subclasses make null when nothing was stored.
		if( savedInstanceState == null )
			deletedIds = new ArraySet<>();
		else deletedIds = restoreKeys( savedInstanceState, "deletedKeys" );
	}

	@Override
	public void onCreateOptionsMenu( final Menu menu, final MenuInflater inflater )
	{
		// The menu item fields are assigned only under this condition; onPrepareOptionsMenu checks
		// the same condition before using them.
		if( isMe && loggedIn )
		{
			inflater.inflate( R.menu.modify_button_menu, menu );

			modifyItem = menu.findItem( R.id.action_modify );
			selectAllItem = menu.findItem( R.id.action_select_all );
			unselectAllItem = menu.findItem( R.id.action_unselect_all );
			deleteItem = menu.findItem( R.id.action_delete );
		}
	}

	@Override
	protected void onCreateViewSpecific( LayoutInflater inflater, View view, Bundle savedInstanceState )
	{
		super.onCreateViewSpecific( inflater, view, savedInstanceState );
		view.setBackgroundResource( R.color.colorBackground );
		setHasOptionsMenu( true );
	}

	@Override
	public void onGlobalLoadFinished()
	{
		super.onGlobalLoadFinished();
		getActivity().invalidateOptionsMenu();
	}

	@SuppressWarnings( "ConstantConditions" )
	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		if( item.getItemId() == R.id.action_modify )
		{
			startModifying();
			return true;
		}

		if( item.getItemId() == R.id.action_select_all )
		{
			selectedIds.clear();
			// Select all replaces the current selection with the keys of all loaded data, produced
			// by getKeyFunction.
			Iterables.addAll( selectedIds, Iterables.transform( getData(), getKeyFunction() ) );
			getAdapter().notifyDataSetChanged();
			getActivity().invalidateOptionsMenu();
			return true;
		}

		if( item.getItemId() == R.id.action_unselect_all )
		{
			selectedIds.clear();
			getAdapter().notifyDataSetChanged();
			getActivity().invalidateOptionsMenu();
			return true;
		}

		if( item.getItemId() == R.id.action_delete )
		{
			// The keys go into deletedIds before the reload that cancelModifying posts, so
			// processData hides them. deleteSelected reads selectedIds, and the posted clear runs
			// only later.
			deletedIds.addAll( selectedIds );
			deleteSelected();
			cancelModifying();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	@SuppressWarnings( "ConstantConditions" )
	@Override
	public void onPrepareOptionsMenu( final Menu menu )
	{
		super.onPrepareOptionsMenu( menu );

		if( isMe && loggedIn )
		{
			// With no data, only the modify item is hidden.
			if( IterUtil.isEmpty( getData() ) )
			{
				modifyItem.setVisible( false );
			}
			else
			{
				modifyItem.setVisible( !modifying );
				menu.setGroupVisible( R.id.edit, modifying );
				// For example, with 5 loaded items and 3 selected, select all and delete show and
				// unselect all is hidden; with all 5 selected, unselect all shows instead.
				selectAllItem.setVisible( modifying && selectedIds.size() < getData().size() );
				unselectAllItem.setVisible( modifying && selectedIds.size() == getData().size() );
				deleteItem.setVisible( modifying && !selectedIds.isEmpty() );

				// The normal title comes from the intent's "title" extra, or "" without an
				// activity or intent. While modifying, the title shows the selection count, for
				// example "3".
				final String title = getActivity() == null || getActivity().getIntent() == null ? "" : getActivity().getIntent().getStringExtra( "title" );
				if( getActivity() instanceof AppCompatActivity )
					((AppCompatActivity)getActivity()).getSupportActionBar().setTitle( modifying ? "" + selectedIds.size() : title );

				if( getActivity() instanceof BaseActivity )
				{
					// Home-indicator switching is limited to BaseActivity hosts, and the cast
					// assumes such a host is an AppCompatActivity.
					final AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
					if( appCompatActivity.getSupportActionBar() != null )
						appCompatActivity.getSupportActionBar().setHomeAsUpIndicator( modifying ? R.drawable.icon_generic_cross : R.drawable.icon_generic_android_back );
				}
			}
		}
	}

	@SuppressWarnings( "ConstantConditions" )
	@Override
	public void onSaveInstanceState( @NonNull final Bundle outState )
	{
		super.onSaveInstanceState( outState );

		// This is the same key onCreate restores from.
		saveKeys( outState, "deletedKeys", deletedIds );
	}

	@Override
	public void processData()
	{
		// With nothing deleted, the default processing is used; otherwise the containers are
		// rebuilt here without the deleted items.
		if( IterUtil.isEmpty( deletedIds ) )
			super.processData();
		else
		{
			final List<DataContainer> containers = new ArrayList<>();
			setContainers( containers );

			final List<T> data = getData();
			if( data != null )
			{
				// Positions are renumbered over the kept items: with A, B and C where B was
				// deleted, A gets 0 and C gets 1.
				int position = 0;

				final Iterator<T> iterator = Iterators.filter( data.iterator(), new Predicate<T>() {
					@Override
					public boolean apply( @Nullable final T data ) {
						return !isItemSelected( data, deletedIds );
					}
				} );

				while( iterator.hasNext() )
					containers.add( new DataContainer( iterator.next(), position++ ) );
			}
		}
	}

	protected abstract Function<T, I> getKeyFunction();

	protected void setTitle( final String title )
	{
		if( getActivity() instanceof AppCompatActivity )
		{
			final AppCompatActivity activity = (AppCompatActivity)getActivity();
			activity.getSupportActionBar().setTitle( title );
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * Should return null or the keys stored under the given key; onCreate assigns the result
	 * directly to deletedIds.
	 */
	protected abstract Set<I> restoreKeys( @NonNull final Bundle savedInstanceState, @NonNull final String key );

	protected abstract void saveKeys( @NonNull final Bundle outState, @NonNull final String key, final Set<I> keys );

	/**
	 * Used by processData against deletedIds, so implementations must accept null data and null
	 * keys.
	 */
	protected abstract boolean isItemSelected( T data, Collection<I> keys );

	/**
	 * Called while selectedIds still holds the chosen keys, right after they were added to
	 * deletedIds.
	 */
	protected abstract void deleteSelected();
}
