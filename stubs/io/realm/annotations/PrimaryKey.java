// Stand-in for Realm Java's @PrimaryKey (io.realm.annotations): marks the field the in-memory store upserts by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field that identifies an object of its class: copyToRealmOrUpdate and the createOrUpdate
 * JSON imports update the stored object with the same value instead of adding another.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
