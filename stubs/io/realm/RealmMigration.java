// Stand-in for Realm Java's RealmMigration (io.realm): the schema upgrade step a configuration names.
package io.realm;

/**
 * Upgrades a stored file from an older schema version. The in-memory store always starts empty at
 * the configured version, so the stand-in never has an older file to hand to it.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
