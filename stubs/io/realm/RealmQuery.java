// Stand-in for Realm Java's RealmQuery (io.realm): conditions and sort order over the in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * A query on the stored objects of one class. Conditions are all required (AND); a field name may
 * follow links ("activity.module"), and a null link on the way reads as a null value.
 */
public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions;
    private RealmStore.FieldPath[] sortPaths;
    private Sort[] sortOrders;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>();
    }

    private RealmQuery(RealmQuery<E> other) {
        realm = other.realm;
        clazz = other.clazz;
        conditions = new ArrayList<>(other.conditions);
        sortPaths = other.sortPaths;
        sortOrders = other.sortOrders;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        RealmStore.FieldPath path = RealmStore.path(clazz, fieldName);
        conditions.add(o -> {
            Object v = path.read(o);
            return value == null ? v == null : value.equals(v);
        });
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        RealmStore.FieldPath path = RealmStore.path(clazz, fieldName);
        conditions.add(o -> {
            Object v = path.read(o);
            return v != null && ((Date) v).getTime() > value.getTime();
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] { fieldName }, new Sort[] { sortOrder });
    }

    /**
     * Sorts by the first field, ties by the next; replaces an earlier sort of this query.
     */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        RealmStore.FieldPath[] paths = new RealmStore.FieldPath[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            paths[i] = RealmStore.path(clazz, fieldNames[i]);
        }
        sortPaths = paths;
        this.sortOrders = Arrays.copyOf(sortOrders, sortOrders.length);
        return this;
    }

    /**
     * The first match in sort order (or in the order stored when unsorted), or null.
     */
    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The matches as live results: they run this query again after every change to the store.
     */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, new RealmQuery<>(this));
    }

    /**
     * A copy of this query sorted by one field.
     */
    RealmQuery<E> sorted(String fieldName) {
        return new RealmQuery<>(this).sort(fieldName);
    }

    /**
     * The stored objects that match now, sorted.
     */
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.store.table(clazz)) {
            if (matches(object)) {
                rows.add(clazz.cast(object));
            }
        }
        if (sortPaths != null) {
            rows.sort(comparator());
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    private Comparator<Object> comparator() {
        RealmStore.FieldPath[] paths = sortPaths;
        Sort[] orders = sortOrders;
        return (a, b) -> {
            for (int i = 0; i < paths.length; i++) {
                int c = compare(paths[i].read(a), paths[i].read(b));
                if (c != 0) {
                    return orders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        };
    }

    /**
     * Nulls first, then by value.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Float || a instanceof Double) || (b instanceof Float || b instanceof Double)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
