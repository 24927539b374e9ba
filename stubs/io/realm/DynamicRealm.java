// Stand-in for Realm Java's DynamicRealm (io.realm): the handle a migration gets; the in-memory store never migrates.
package io.realm;

/**
 * The realm a RealmMigration works on. The stand-in's store is new in every process, so no
 * migration runs and none of these is ever made; it exists for the migrate signature.
 */
public final class DynamicRealm {

    private DynamicRealm() {
    }
}
