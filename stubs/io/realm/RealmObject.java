// Stand-in for Realm Java's RealmObject (io.realm): base of the models kept in the in-memory store.
package io.realm;

/**
 * Base class of the stored models. A model is stored as the object itself (no proxy), so every
 * holder of a stored object sees the changes made to it.
 */
public abstract class RealmObject {

    /**
     * The store that holds this object, or null while it is not managed (never stored, or
     * deleted).
     */
    transient RealmStore managedBy;

    /**
     * Removes this object from its store, and every link and list entry pointing at it. Needs a
     * write transaction on this thread's Realm.
     */
    public final void deleteFromRealm() {
        RealmStore store = managedBy;
        if (store == null) {
            throw new IllegalArgumentException("This object is not stored, so it can't be deleted.");
        }
        store.delete(this);
    }
}
