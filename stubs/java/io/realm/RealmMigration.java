// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

/** Upgrades a stored schema; the in-memory store starts empty, so it is never asked to. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
