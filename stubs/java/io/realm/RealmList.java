// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... items) {
        super(Arrays.asList(items));
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(this);
    }

    public boolean isManaged() {
        return false;
    }

    public boolean isValid() {
        return true;
    }
}
