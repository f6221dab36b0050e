// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

/** The untyped view of a Realm handed to a migration. */
public class DynamicRealm {
    private final long version;

    DynamicRealm(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }
}
