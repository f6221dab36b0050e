// Stand-in for the GameAnalytics SDK (obfuscated ia package, not served).
package ia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IdentifierFactory {

    private IdentifierFactory() {
    }

    /** The given values, in order; null ones are left out. */
    public static Identifiers<Object> create(Object... values) {
        List<Object> list = new ArrayList<>();
        for (Object value : Arrays.asList(values)) {
            if (value != null) {
                list.add(value);
            }
        }
        return new Identifiers<>(list);
    }

    /** The components followed by the value, when there is one. */
    public static Identifiers<Object> combine(List<?> components, Object value) {
        List<Object> list = new ArrayList<>(components);
        if (value != null) {
            list.add(value);
        }
        return new Identifiers<>(list);
    }
}
