// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

public class RealmConfiguration {
    private final java.io.File directory;
    private final String realmFileName;
    private final long schemaVersion;
    private final RealmMigration migration;

    RealmConfiguration(java.io.File directory, String realmFileName, long schemaVersion, RealmMigration migration) {
        this.directory = directory;
        this.realmFileName = realmFileName;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    /** Names the store: configurations with one path (folder and file name) share their objects. */
    public String getPath() {
        return new java.io.File(directory, realmFileName).getAbsolutePath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        /**
         * Read when the Builder is made, so before Realm.init it is null and the path is relative
         * to the working folder; Realm's own Builder throws instead.
         */
        private final java.io.File directory = Realm.defaultDirectory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, name, schemaVersion, migration);
        }
    }
}
