/*
 * Keeps favourite games as (game id, machine) pairs in an in-memory set mirrored to a Realm store,
 * and announces each change on EventBus. The singleton registers itself on the bus when created.
 * load moves any pairs left in preferences into Realm, then fills the set from Realm. add and the
 * remove methods change the set at once under a shared lock and write Realm asynchronously. Each
 * change posts a JVActionEvent with code 36 and an artifact name. When logged in, a gamesAll
 * request is posted, and the matching Content<Game> reply replaces the set.
 */
package com.quabezo.api.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.Favorite;
import com.quabezo.util.IntPair;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.UserChangedEvent;

import app.util.PreferencesManager;

import arrays.StringArrays;

public final class Favorites {

	private static Favorites instance;
	/**
	 * Guards every read and write of favorites, including its replacement in load, since ArraySet
	 * is not thread-safe.
	 */
	private static final Object lock = new Object();
	/**
	 * Lookups build a new Favorite(id, machine) and use contains or removeAll, so they rely on
	 * Favorite's equality.
	 */
	private Set<Favorite> favorites = new ArraySet<>();

	public static synchronized Favorites getInstance() {
		if (instance == null) {
			instance = new Favorites();
		}
		return instance;
	}

	private Favorites() {
		// The single instance stays registered, as nothing here unregisters it, so it receives
		// every Content and UserChangedEvent post.
		EventBus.getDefault().register(this);
	}

	/**
	 * onFavoritesLoaded compares incoming events with a fresh copy from this method using equals,
	 * so the request and the check must build the same code and data.
	 */
	private JVActionEvent buildGamesAllEvent() {
		final Bundle data = new Bundle(2);
		data.putString("artifact", "gamesAll");
		data.putInt("id", -1);
		return new JVActionEvent.Builder(36).data(data).build();
	}

	private void postGamesAllEvent() {
		EventBus.getDefault().post(buildGamesAllEvent());
	}

	/**
	 * The analytics event is always sent; the extra tag goes out only for a non-null game that
	 * isWarnerGame accepts.
	 */
	public static void trackGameFavourite(final Context context, final Game game,
	                            final int machine, final SparseArray<String> customDimens) {
		TagManager.ga()
				.event(Category.CRM, "Favs")
				.label("Fav_Game")
				.customDimens(customDimens)
				.tag();
		final WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(context);
		if (game != null && warnerTagManager.isWarnerGame(game)) {
			warnerTagManager.trackFavourite(game, machine);
		}
	}

	public static void trackGameRemoval(final SparseArray<String> customDimens) {
		TagManager.ga()
				.event(Category.CRM, "Favs")
				.label("Fav_Game_Remove")
				.customDimens(customDimens)
				.tag();
	}

	public void add(Realm realm, int id, int machine) {
		final Favorite favorite = new Favorite(id, machine);
		// The set is updated before the async Realm write, so contains sees the new pair at once.
		synchronized (lock) {
			favorites.add(favorite);
		}
		realm.executeTransactionAsync(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.copyToRealmOrUpdate(favorite);
			}
		});
		final Bundle data = new Bundle(3);
		data.putString("artifact", "gameAdd");
		data.putParcelableArrayList("gameKeys", new ArrayList<>(ImmutableList.of(new IntPair(id, machine))));
		data.putInt("id", -1);
		EventBus.getDefault().post(new JVActionEvent.Builder(36).data(data).build());
	}

	/**
	 * True if the game is a favourite on any machine.
	 */
	public boolean containsGame(final int id) {
		synchronized (lock) {
			return Iterables.any(favorites, new Predicate<Favorite>() {
				@Override
				public boolean apply(Favorite input) {
					return input != null && input.getGameId() == id;
				}
			});
		}
	}

	public boolean contains(int id, int machine) {
		synchronized (lock) {
			return favorites.contains(new Favorite(id, machine));
		}
	}

	/**
	 * A one-machine game needs that exact pair, a multi-machine game matches on any machine, and a
	 * null game or one without machines is never a favourite.
	 */
	public boolean isFavorite(Game game) {
		return game != null && !IterUtil.isEmpty(game.getMachines()) &&
				(game.getMachines().size() == 1 ?
						contains(game.getId(), game.getMachines().get(0)) :
						containsGame(game.getId()));
	}

	public void load(Context context, Realm realm) {
		if (SessionManager.getInstance().getUser().isLoggedIn()) {
			postGamesAllEvent();
		}

		final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
		// Legacy pairs are moved into Realm once, and the key is removed so later loads skip this
		// step.
		if (preferencesManager.contains("FAVORITE_GAMES")) {
			final Set<IntPair> set = (Set<IntPair>) preferencesManager.getObject("FAVORITE_GAMES",
					new TypeToken<Set<IntPair>>(){}.getType());
			preferencesManager.remove("FAVORITE_GAMES");
			if (!IterUtil.isEmpty(set)) {
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						for (final IntPair favorite : set) {
							realm.copyToRealmOrUpdate(new Favorite(favorite.first, favorite.second));
						}
					}
				});
			}
		}

		synchronized (lock) {
			// copyFromRealm returns unmanaged copies, so the set does not depend on this Realm
			// staying open.
			final RealmResults<Favorite> favs = realm.where(Favorite.class).findAll();
			favorites = new ArraySet<>(realm.copyFromRealm(favs));
		}
	}

	public void removeGame(Realm realm, final int id) {
		final ImmutableList<Favorite> matches;
		// Matches are copied under the lock, and removeFavorites then takes the lock again itself.
		synchronized (lock) {
			matches = ImmutableList.copyOf(Collections2.filter(favorites, new Predicate<Favorite>() {
				@Override
				public boolean apply(Favorite input) {
					return input != null && input.getGameId() == id;
				}
			}));
		}
		removeFavorites(realm, matches);
	}

	public void remove(Realm realm, int gameId, int machine) {
		removeFavorites(realm, ImmutableList.of(new Favorite(gameId, machine)));
	}

	/**
	 * The parameter shadows the field, so this.favorites is the in-memory set, while the Realm
	 * delete and the event use the parameter. Rows are deleted by their mKey value, and one
	 * gameRemove event lists every removed pair.
	 */
	public void removeFavorites(Realm realm,
								@NonNull final Collection<Favorite> favorites) {
		synchronized (lock) {
			this.favorites.removeAll(favorites);
		}
		realm.executeTransactionAsync(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.where(Favorite.class).in("mKey", StringArrays.transform(favorites, Favorite.TO_KEY)).findAll().deleteAllFromRealm();
			}
		});
		final Bundle data = new Bundle(3);
		data.putString("artifact", "gameRemove");
		data.putParcelableArrayList("gameKeys", Lists.newArrayList(Collections2.transform(favorites, Favorite.TO_INT_PAIR)));
		data.putInt("id", -1);
		EventBus.getDefault().post(new JVActionEvent.Builder(36).data(data).build());
	}

	@Subscribe
	public final void onFavoritesLoaded(final Content<Game> content) {
		// Only the reply to the gamesAll request is handled; the set is cleared and rebuilt from
		// each game's selected machine.
		if (buildGamesAllEvent().equals(content.getActionEvent())) {
			synchronized (lock) {
				favorites.clear();
				for (final Game game : content.getData()) {
					favorites.add(new Favorite(game.getId(), game.getSelectedMachine()));
				}
			}
		}
	}

	@Subscribe
	public final void onUserChanged(UserChangedEvent event) {
		// Only a login triggers a refetch; on logout the current set is left as it is.
		if (SessionManager.getInstance().getUser().isLoggedIn()) {
			postGamesAllEvent();
		}
	}
}
