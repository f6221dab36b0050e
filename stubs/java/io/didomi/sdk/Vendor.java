// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk;

import java.util.Objects;

public class Vendor {
    private final String id;

    public Vendor(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public boolean equals(Object o) { return o instanceof Vendor && Objects.equals(((Vendor) o).id, id); }
    @Override public int hashCode() { return Objects.hashCode(id); }
}
