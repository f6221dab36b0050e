// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

/** Base class of stored models; a managed instance is the stored row itself. */
public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (MemoryStore.isDeleted(object)) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        MemoryStore.delete(object);
    }

    /** Unmanaged objects are always valid; a managed one stops being valid once deleted. */
    public final boolean isValid() {
        return isValid(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && !MemoryStore.isDeleted(object);
    }

    public final boolean isLoaded() {
        return isLoaded(this);
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        // Always true here. Realm reports false for an object from findFirstAsync until its query
        // has run.
        return true;
    }

    public final boolean load() {
        return true;
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return MemoryStore.isManaged(object);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (!MemoryStore.isManaged(this)) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        MemoryStore.addWatch(this, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        if (!MemoryStore.isManaged(object)) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        MemoryStore.addWatch(object, listener);
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        // No managed check here. Realm throws IllegalArgumentException when removing a listener
        // from an unmanaged object.
        MemoryStore.removeWatch(this, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        MemoryStore.removeWatch(object, listener);
    }

    public final void removeAllChangeListeners() {
        MemoryStore.removeWatch(this, null);
    }
}
