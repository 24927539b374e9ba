// Stand-in for Realm Java's RealmResults (io.realm): the live, read-only list a query finds.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The objects a query matches, kept live: whenever the store changed since the last look, the
 * query runs again, so the list shows every commit (and, on the writing thread, the writes of an
 * open transaction). A for-each loop walks the rows as they were when it began, so deleting
 * inside it skips nothing. Change listeners are told after a commit that inserted, deleted or
 * wrote an object the results hold or held (or link to), or that changed the rows otherwise.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows = Collections.emptyList();
    private long seenVersion = -1;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    /**
     * The state the listeners last saw, and the objects it held.
     */
    private Object lastSignature;
    private Set<Object> lastReached;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /**
     * The first row; throws IndexOutOfBoundsException when there is none.
     */
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("The results are empty.");
        }
        return current.get(0);
    }

    /**
     * New live results of the same query, sorted ascending by the field.
     */
    public RealmResults<E> sort(String fieldName) {
        return new RealmResults<>(realm, query.sorted(fieldName));
    }

    /**
     * Adding the same listener twice keeps one.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkIfValid();
        if (listeners.isEmpty()) {
            lastReached = Collections.newSetFromMap(new IdentityHashMap<>());
            lastSignature = RealmStore.signature(rows(), lastReached);
            realm.watch(this);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.unwatch(this);
        }
    }

    /**
     * After a commit, on this results' thread: tells the listeners if the commit touched the rows
     * they saw or hold now.
     */
    void deliverChanges(Set<Object> changed) {
        if (realm.isClosed() || listeners.isEmpty()) {
            return;
        }
        Set<Object> reached = Collections.newSetFromMap(new IdentityHashMap<>());
        Object signature = RealmStore.signature(rows(), reached);
        if (signature.equals(lastSignature) && Collections.disjoint(changed, lastReached) && Collections.disjoint(changed, reached)) {
            return;
        }
        lastSignature = signature;
        lastReached = reached;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) {
                listener.onChange(this);
            }
        }
    }

    private List<E> rows() {
        long version = realm.store.version();
        if (version != seenVersion) {
            rows = query.run();
            seenVersion = version;
        }
        return rows;
    }
}
