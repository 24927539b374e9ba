// Stand-in for Realm Java's RealmConfiguration (io.realm): names the store.
package io.realm;

/**
 * Settings of the default Realm: the name picks the store (one per name, like Realm's files). A
 * store always starts empty, so the schema version and the migration change nothing.
 */
public class RealmConfiguration {

    final String name;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder() {
        }

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
