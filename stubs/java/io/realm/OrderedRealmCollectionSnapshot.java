// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** A fixed copy of a collection that later changes don't touch. */
public class OrderedRealmCollectionSnapshot<E> extends ArrayList<E> {
    OrderedRealmCollectionSnapshot(Collection<E> items) {
        super(items);
    }
}
