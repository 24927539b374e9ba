// Stand-in for Realm Java's RealmChangeListener (io.realm): told after a commit that changed what it watches.
package io.realm;

/**
 * Called with the watched RealmResults after a commit changed them (rows added, removed or
 * reordered, or a field of a row or of an object it links to changed).
 */
public interface RealmChangeListener<T> {

    void onChange(T t);
}
