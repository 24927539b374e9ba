package com.norsavio.online.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Migration of the local Realm file to the schema version set in NorsaVioApplication.
 */
public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // The schemas of the versions before the current one are not recorded anywhere, so there
        // is no step to replay: a file of an older version is left as it is.
    }
}
