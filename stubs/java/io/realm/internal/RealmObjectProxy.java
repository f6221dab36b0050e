// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm.internal;

/** Implemented by generated proxies; the in-memory store keeps plain objects, so none do. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
