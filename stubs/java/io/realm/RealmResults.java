// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The live answer of a query: it reads the store again whenever the store has changed. */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private volatile boolean loaded;
    private List<E> rows = Collections.emptyList();
    private long seenVersion = -1;

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        Looper looper = Looper.myLooper();
        if (async && looper != null) {
            // an async query is answered on a later turn of the caller's looper
            new Handler(looper).post(() -> {
                loaded = true;
                MemoryStore.notifyWatches();
            });
        } else {
            loaded = true;
        }
    }

    private synchronized List<E> rows() {
        if (!loaded) return Collections.emptyList();
        long version = MemoryStore.version();
        if (version != seenVersion) {
            rows = query.run();
            seenVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows as they are now, so deleting while iterating is safe. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean load() {
        loaded = true;
        return true;
    }

    public boolean isValid() {
        return !query.realm().isClosed();
    }

    public boolean isManaged() {
        return true;
    }

    public E first() {
        List<E> r = rows();
        if (r.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return r.get(0);
    }

    public boolean deleteAllFromRealm() {
        MemoryStore.checkInTransaction();
        List<E> r = new ArrayList<>(rows());
        for (E row : r) {
            MemoryStore.delete(row);
        }
        return !r.isEmpty();
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(rows());
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        MemoryStore.addWatch(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        MemoryStore.removeWatch(this, listener);
    }

    public void removeAllChangeListeners() {
        MemoryStore.removeWatch(this, null);
    }
}
