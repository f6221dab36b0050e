package database;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Upgrades the local database to the schema version set in JVApplication (8). The model classes
 * of this version are the only schema known here, so an older file is left for Realm to open as
 * it is.
 */
public class JVRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.i("JVRealmMigration", "Database schema " + oldVersion + " -> " + newVersion);
    }

    // Realm compares configurations, and with them their migrations.
    @Override
    public boolean equals(Object o) {
        return o instanceof JVRealmMigration;
    }

    @Override
    public int hashCode() {
        return JVRealmMigration.class.hashCode();
    }
}
