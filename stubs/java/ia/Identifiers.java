// Stand-in for the GameAnalytics SDK (obfuscated ia package, not served): the ordered values that
// identify an event.
package ia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Identifiers<T> implements Iterable<T> {

    private final List<T> values;

    Identifiers(List<T> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
