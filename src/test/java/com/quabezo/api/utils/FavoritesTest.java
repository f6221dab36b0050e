/*
 * Checks the Favorites singleton against a Realm database set up under Robolectric. The test adds
 * game and machine pairs, loads the set back, and removes a whole game.
 */
package com.quabezo.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quabezo.models.realm.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.realm.Realm;

/** Favourite games: kept in the database per game and machine, and read back from it on load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesTest {

    @Test
    public void addedGameIsStoredOnceAndRemovalDropsAllItsMachines() {
        Application context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        Favorites favorites = Favorites.getInstance();

        // The repeated pair 77/10 must not make a second row, so three adds leave two rows for
        // game 77.
        favorites.add(realm, 77, 10);
        favorites.add(realm, 77, 10);
        favorites.add(realm, 77, 20);
        // Runs the main looper's pending work before the rows are counted; the test relies on this
        // for the writes to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, realm.where(Favorite.class).equalTo("mGameId", 77).count());

        favorites.load(context, realm);
        assertTrue(favorites.contains(77, 20));
        assertFalse(favorites.contains(77, 30));

        // Removing game 77 drops both of its machines, from the in-memory set and from the
        // database.
        favorites.removeGame(realm, 77);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(favorites.containsGame(77));
        assertEquals(0, realm.where(Favorite.class).equalTo("mGameId", 77).count());
        realm.close();
    }
}
