// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

/** Marker for classes Realm stores. */
public interface RealmModel {
}
