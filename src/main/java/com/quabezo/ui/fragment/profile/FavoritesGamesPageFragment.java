/*
 * Lists a user's favorite games on a profile page. Each selection key is a Favorite built from the
 * game id and the game's selected machine, so the same game saved for two machines gives two keys.
 * Keys go through Favorite.TO_INT_PAIR into a parcelable list when saved, and back through
 * FROM_INT_PAIR when restored. processData keeps a map from game id to the game's custom
 * dimensions, which deleteSelected uses to report each removal after removing the favorites
 * through Favorites. The filter button opens SearchActivity.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.quabezo.R;
import com.quabezo.api.utils.Favorites;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.user.User;
import com.quabezo.models.realm.Favorite;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.SearchActivity;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import deeplink.Navigator;
import cells.BaseGameAdapter;
import app.cells.AdViewHolder;
import card.presenter.CellPresenter;

public class FavoritesGamesPageFragment
		extends ModifiableProfilePageFragment<Game, Favorite>
{
	/**
	 * Maps game id to that game's customDimens(). It stays null until processData has seen loaded
	 * data, and it also keeps entries for games already deleted.
	 */
	private SparseArray<SparseArray<String>> dimensionsByGame;

	@Override
	protected int getEmptyImageRes() {
		return isMe ? R.drawable.empty_icon_my_games : 0;
	}

	@Override
	protected int getEmptyTextRes() {
		return isMe ? R.string.empty_view_my_games_title : 0;
	}

	@Override
	protected CharSequence getEmptySubText() {
		if( isMe )
			return getString( loggedIn ? R.string.empty_view_my_games_subtitle_logged : R.string.empty_view_my_games_subtitle );

		return getString( R.string.empty_view_other_games_subtitle, User.getAlias( user, "" ) );
	}

	@Override
	protected boolean isEmptyButtonVisible() {
		// The empty-view button appears only on the owner's profile while logged in.
		return isMe && loggedIn;
	}

	@Override
	protected int getEmptyButtonTextRes() {
		return R.string.empty_view_my_games_button;
	}

	@Override
	protected String getArtifactName() {
		return "games";
	}

	@Override
	protected String getOwnTrackingName() {
		return "Profile_Games_Favs";
	}

	@Override
	protected String getOtherTrackingName() {
		return "Others_Profile_Games_Favs";
	}

	@Override
	protected void deleteSelected()
	{
		// The favorites are removed through the realm first. Tracking then looks up each key's
		// game id in the map; an id missing from it yields null from SparseArray.get.
		Favorites.getInstance().removeFavorites( realm, selectedIds );

		if( dimensionsByGame != null )
			for( final Favorite key : selectedIds )
				Favorites.trackGameRemoval( dimensionsByGame.get( key.getGameId() ) );
	}

	@Override
	protected Function<Game, Favorite> getKeyFunction() {
		return Favorite.FROM_GAME;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	protected Set<Favorite> restoreKeys( @NonNull final Bundle savedInstanceState, @NonNull final String key ) {
		// A raw list is used because its elements are only converted by FROM_INT_PAIR; a missing
		// key gives null.
		final ArrayList keys = savedInstanceState.getParcelableArrayList( key );
		return keys == null ? null : new ArraySet<>( Collections2.transform( keys, Favorite.FROM_INT_PAIR ) );
	}

	@Override
	protected void saveKeys( @NonNull final Bundle outState, @NonNull final String key, final Set<Favorite> keys )
	{
		if( keys != null )
			outState.putParcelableArrayList( key, new ArrayList<>( Collections2.transform( keys, Favorite.TO_INT_PAIR ) ) );
	}

	@Override
	protected boolean isItemSelected( final Game game, final Collection<Favorite> keys ) {
		// The key is built the same way as in the checkbox code, so selection and deletion checks
		// look for the same value.
		return keys != null && game != null && keys.contains( new Favorite( game.getId(), game.getSelectedMachine() ) );
	}

	@Override
	protected Class<? extends Game> getDataClass() {
		return Game.class;
	}

	@Override
	protected Screen getTagScreen() {
		return Screen.PROFILE_GAMES;
	}

	@Override
	protected EasyAdapter<?> createAdapter( final EasyRecyclerContainerView<Game> list )
	{
		return new Adapter( list )
		{
			@Override
			protected CellPresenter<Game, AdViewHolder> createRenderer()
			{
				return new BaseGameAdapter<Game, AdViewHolder>( inflater )
				{
					private void openGame( final AdViewHolder holder, final Game game, final View view )
					{
						if( FavoritesGamesPageFragment.this.modifying )
							holder.checkbox.toggle();
						else
							Navigator.openBean( FavoritesGamesPageFragment.this.getActivity(), game, FavoritesGamesPageFragment.this.getScreenName() );
					}

					@Override
					public void bindContent( final FragmentActivity activity, final AdViewHolder holder, final Game game, final int position, final int featuredCount )
					{
						holder.checkbox.setVisibility( FavoritesGamesPageFragment.this.modifying ? View.VISIBLE : View.GONE );
						// Detaching the listener before setChecked keeps rebinding from changing
						// selectedIds.
						holder.checkbox.setOnCheckedChangeListener( null );
						holder.checkbox.setChecked( FavoritesGamesPageFragment.this.selectedIds.contains( new Favorite( game.getId(), game.getSelectedMachine() ) ) );
						holder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked )
							{
								if( isChecked )
									FavoritesGamesPageFragment.this.selectedIds.add( new Favorite( game.getId(), game.getSelectedMachine() ) );
								else
									FavoritesGamesPageFragment.this.selectedIds.remove( new Favorite( game.getId(), game.getSelectedMachine() ) );

								FavoritesGamesPageFragment.this.getActivity().invalidateOptionsMenu();
							}
						} );

						// Only the checkbox is set before the base binding; the lines after it run
						// last, so their settings are the ones that stand.
						super.bindContent( activity, holder, game, position, featuredCount );

						holder.button.setVisibility( View.GONE );
						// Only the machine this favorite was saved for is shown, not every machine
						// the game has.
						CellPresenter.setMachinesText( holder.machines, Collections.singletonList( game.getSelectedMachine() ) );

						holder.itemView.setOnClickListener( view -> openGame( holder, game, view ) );
					}

					@Override
					public int getLayoutRes( final int viewType ) {
						return R.layout.cell_game_favorite_list;
					}
				};
			}
		};
	}

	@Override
	public void processData()
	{
		// The base class builds the containers first, which hides deleted items; the map is then
		// built from the full data list.
		super.processData();

		if( getData() != null )
		{
			// The data size is used as the initial capacity.
			dimensionsByGame = new SparseArray<>( getData().size() );

			for( final Game game : getData() )
				dimensionsByGame.put( game.getId(), game.customDimens() );
		}
	}

	@Override
	protected View.OnClickListener createFilterListener( final View filters )
	{
		return new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				SearchActivity.launchWithAnimation( FavoritesGamesPageFragment.this.getActivity(), false );
			}
		};
	}
}
