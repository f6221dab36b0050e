/*
 * Checks ReadStore, the singleton that keeps which items were read, against the Realm database.
 * setUp initialises Realm before each test. One test seeds the old READ_BEANS preference and
 * loads; the other marks the same item read twice.
 */
package com.quabezo.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quabezo.models.realm.Read;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import app.util.PreferencesManager;
import io.realm.Realm;

/** Read marks: moved once from the old preferences into the database, then kept there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadStoreTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Realm.init(context);
    }

    @Test
    public void loadMovesOldPreferenceMarksIntoTheDatabaseOnce() {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        // The old format is a set of ids stored as one preference object; load must take both ids
        // from it.
        prefs.putObject("READ_BEANS", new HashSet<>(Arrays.asList(1003, 1005)));
        Realm realm = Realm.getDefaultInstance();

        ReadStore.getInstance().load(context, realm);

        assertTrue(ReadStore.getInstance().isRead(1003));
        assertTrue(ReadStore.getInstance().isRead(1005));
        // After the move the preference is gone, so a later load finds nothing left to move.
        assertFalse(prefs.contains("READ_BEANS"));
        // A single row for 1005 shows the move wrote it once.
        assertEquals(1, realm.where(Read.class).equalTo("mId", 1005).count());
        realm.close();
    }

    @Test
    public void markReadIsNewOnlyOnceAndReachesTheDatabase() {
        Realm realm = Realm.getDefaultInstance();

        // markRead returns true only the first time an id is marked, so the repeat for 2007
        // returns false.
        assertTrue(ReadStore.getInstance().markRead(realm, 2007));
        assertFalse(ReadStore.getInstance().markRead(realm, 2007));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, realm.where(Read.class).equalTo("mId", 2007).count());
        realm.close();
    }
}
