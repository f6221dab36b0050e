// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk;

import java.util.Objects;

public class Purpose {
    private final String id;

    public Purpose(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public boolean equals(Object o) { return o instanceof Purpose && Objects.equals(((Purpose) o).id, id); }
    @Override public int hashCode() { return Objects.hashCode(id); }
    @Override public String toString() { return "Purpose(" + id + ")"; }
}
