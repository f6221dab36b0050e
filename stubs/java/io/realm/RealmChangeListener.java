// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
