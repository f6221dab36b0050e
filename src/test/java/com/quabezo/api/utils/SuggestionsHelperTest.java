/*
 * Checks the search history that SuggestionsHelper keeps in memory and in the Realm database. Each
 * test loads the helper, adds games, then runs the main looper so the writes land. It then reads
 * both the in-memory list and the stored rows.
 */
package com.quabezo.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.realm.history.HistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import io.realm.Realm;

/** Search history: the latest results first, kept in the database up to its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestionsHelperTest {

    @Test
    public void reopeningTheOldestEntryOfAFullHistoryKeepsItStored() {
        Application context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        SuggestionsHelper helper = SuggestionsHelper.getInstance();
        helper.load(context, realm);

        // The limit is 10: games 1 to 10 fill the history, game 1 is the oldest.
        for (int id = 1; id <= 10; id++) {
            helper.addToHistory(realm, new Game(id, "Jeu " + id));
        }
        // Game 1, the oldest of ten, is added again. The list stays at ten, and game 1 keeps
        // exactly one stored row, neither dropped as the oldest nor stored twice.
        helper.addToHistory(realm, new Game(1, "Jeu 1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, helper.getHistory().size());
        assertEquals(1, realm.where(HistoryBean.class).equalTo("mId", 1).count());
        assertEquals(10, realm.where(HistoryBean.class).count());
        realm.close();
    }

    @Test
    public void anEntryWithoutMachinesIsReadBackAtTheNextStart() {
        Application context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        SuggestionsHelper helper = SuggestionsHelper.getInstance();
        helper.load(context, realm);
        // Cleared so that entries left by an earlier test cannot make the search below succeed.
        helper.clearHistory(realm);

        Game game = new Game(11, "Jeu 11");
        game.setCategory(8);
        // An empty machine list with category 8 is the case under test; the entry must still come
        // back after a fresh load.
        game.setMachines(Collections.<Integer>emptyList());
        helper.addToHistory(realm, game);
        shadowOf(Looper.getMainLooper()).idle();

        // The next start reads the history back from the database.
        helper.load(context, realm);
        boolean found = false;
        for (JVBean bean : helper.getHistory()) {
            found |= bean.getId() == 11;
        }
        assertTrue(found);
        realm.close();
    }
}
