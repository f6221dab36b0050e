// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    RealmConfiguration(String name, long schemaVersion, RealmMigration migration) {
        this.name = name;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            // Null or empty names are accepted here. Realm's builder throws
            // IllegalArgumentException for them.
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            // Negative versions are kept here, while Realm's builder rejects them.
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schemaVersion, migration);
        }
    }
}
