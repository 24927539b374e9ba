// Stand-in for Realm Java's Sort (io.realm): the order a query sorts a field in.
package io.realm;

/**
 * Order of a sorted query. Nulls come before every value when ascending, after them when
 * descending.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
