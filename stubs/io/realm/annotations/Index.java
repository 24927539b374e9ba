// Stand-in for Realm Java's @Index (io.realm.annotations): the in-memory store keeps no indexes, so it only marks the field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Asks for a search index on the field. The in-memory store scans its objects, so queries give
 * the same results with or without it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
