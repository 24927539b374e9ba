// Stand-in for Realm Java (io.realm): a small in-memory object store; the real library needs native code.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A thread's handle on the store. Every thread gets its own instance (the same one each time it
 * asks, counted, until it closes it as often), and all of them see one shared store per
 * configuration name, which lives as long as the process: Realm.init with another Application
 * than before starts with no stores, as a fresh app data directory would. Writes need a write
 * transaction on the instance of the calling thread; the store is shared at once, so
 * transactions don't isolate threads from each other and don't wait for each other.
 */
public class Realm {

    private static Context application;
    /**
     * The stores of the current application by configuration name, as the files of its data
     * directory would be.
     */
    private static Map<String, RealmStore> stores;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    final Thread thread;
    private final Looper looper;
    private volatile int references;
    private boolean inTransaction;

    /**
     * What the open write transaction did to the store, undone backwards by cancelTransaction.
     */
    private final List<Runnable> undo = new ArrayList<>();

    /**
     * The objects the open write transaction inserted, deleted or wrote a field of.
     */
    private final Set<Object> written = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The results of this instance that have change listeners.
     */
    private final List<RealmResults<?>> watched = new ArrayList<>();

    Realm(RealmStore store) {
        this.store = store;
        thread = Thread.currentThread();
        looper = Looper.myLooper();
    }

    /**
     * Work run inside executeTransaction.
     */
    public interface Transaction {

        void execute(Realm realm);
    }

    /**
     * Readies the stores for the application of the given context. The first call, and every call
     * with another Application than the last one, starts with no stored data and the default
     * configuration.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != application) {
            application = app;
            stores = new HashMap<>();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * The calling thread's instance of the default configuration's store, opened once more: each
     * call needs its own close().
     */
    public static Realm getDefaultInstance() {
        RealmStore store;
        synchronized (Realm.class) {
            if (stores == null) {
                throw new IllegalStateException("Realm.init has not run yet.");
            }
            store = stores.get(defaultConfiguration.name);
            if (store == null) {
                store = new RealmStore();
                stores.put(defaultConfiguration.name, store);
            }
        }
        return store.open();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("A write transaction is open already.");
        }
        inTransaction = true;
    }

    /**
     * Ends the write transaction, then tells the change listeners whose results hold or held an
     * object it inserted, deleted or wrote, or whose rows changed otherwise (through a model's
     * setters): this thread's at once, other threads' through their Looper.
     */
    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction to commit.");
        }
        store.adoptLinked(this);
        inTransaction = false;
        undo.clear();
        Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        changed.addAll(written);
        written.clear();
        store.committed(changed);
    }

    /**
     * Undoes what the transaction did to the store: objects added or removed, links the removals
     * cleared, and the fields the stand-in itself wrote (copyToRealmOrUpdate, JSON imports).
     * Fields set through a stored object's own setters stay as they are.
     */
    public void cancelTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction to cancel.");
        }
        rollback();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Runs the work in a write transaction and commits it; if the work throws, the transaction is
     * cancelled and the exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Stores a new object of a class without a primary key.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkWrite();
        E object = RealmStore.newInstance(clazz);
        store.insertNew(this, object);
        return object;
    }

    /**
     * Stores the object and the objects it links to; one whose primary key is already stored
     * updates the stored object with all its fields instead, and the stored one is returned.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copyToRealmOrUpdate(object);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        @SuppressWarnings("unchecked")
        E stored = (E) store.copy(this, object, new IdentityHashMap<>());
        return stored;
    }

    /**
     * Removes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        store.deleteAll(this, clazz);
    }

    /**
     * Removes every stored object of every class.
     */
    public void deleteAll() {
        checkWrite();
        store.deleteAll(this);
    }

    /**
     * Stores the object the JSON describes, or updates the stored one with its primary key (only
     * the keys present), and returns it.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkWrite();
        if (json == null) {
            return null;
        }
        return store.importObject(this, clazz, json, true);
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkWrite();
        if (json == null) {
            return;
        }
        for (int i = 0; i < json.length(); i++) {
            store.importObject(this, clazz, element(json, i), true);
        }
    }

    /**
     * Stores a new object for each JSON object; a primary key already stored is an error.
     */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, JSONArray json) {
        checkWrite();
        if (json == null) {
            return;
        }
        for (int i = 0; i < json.length(); i++) {
            store.importObject(this, clazz, element(json, i), false);
        }
    }

    public boolean isClosed() {
        return references <= 0;
    }

    /**
     * Closes one opening of this instance; the last one cancels an open transaction and drops the
     * change listeners of its results.
     */
    public void close() {
        if (references <= 0) {
            return;
        }
        references--;
        if (references > 0) {
            return;
        }
        if (inTransaction) {
            rollback();
        }
        synchronized (watched) {
            watched.clear();
        }
        store.closed(this);
    }

    void opened() {
        references++;
    }

    void logUndo(Runnable step) {
        undo.add(step);
    }

    void logWritten(Object object) {
        written.add(object);
    }

    void checkIfValid() {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance is closed.");
        }
    }

    void checkWrite() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Writes need an open write transaction.");
        }
    }

    void watch(RealmResults<?> results) {
        synchronized (watched) {
            unwatch(results);
            watched.add(results);
        }
    }

    /**
     * Results are lists that compare by content, so they are told apart by identity here.
     */
    void unwatch(RealmResults<?> results) {
        synchronized (watched) {
            watched.removeIf(r -> r == results);
        }
    }

    /**
     * Hands the commit to this instance's watched results: at once when called on this instance's
     * thread, else through its Looper (an instance on a thread without one has no listeners).
     */
    void deliverCommit(Set<Object> changed) {
        synchronized (watched) {
            if (watched.isEmpty()) {
                return;
            }
        }
        if (thread == Thread.currentThread()) {
            deliverChanges(changed);
        } else if (looper != null) {
            new Handler(looper).post(() -> deliverChanges(changed));
        }
    }

    private void deliverChanges(Set<Object> changed) {
        List<RealmResults<?>> results;
        synchronized (watched) {
            results = new ArrayList<>(watched);
        }
        for (RealmResults<?> r : results) {
            r.deliverChanges(changed);
        }
    }

    private void rollback() {
        store.rollback(undo);
        undo.clear();
        written.clear();
        inTransaction = false;
    }

    private static JSONObject element(JSONArray json, int i) {
        try {
            return json.getJSONObject(i);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Element " + i + " of the JSON array is not an object.", e);
        }
    }
}
