// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * One opened view of a configuration's in-memory store. Instances of one configuration share
 * their objects, which outlive close() for the life of the process.
 */
public class Realm implements Closeable {
    private final RealmStore store;
    private volatile boolean closed;

    Realm(RealmStore store) {
        this.store = store;
    }

    /** The app's files folder, where configurations built after this keep their store. */
    static volatile java.io.File defaultDirectory;

    /** Nothing to load: the stand-in keeps its data in memory, one store per file path. */
    public static synchronized void init(Context context) {
        defaultDirectory = context.getFilesDir();
    }

    /** Opens the store; one kept at a lower schema version is migrated first. */
    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        synchronized (store.openLock) {
            long stored = store.schemaVersion;
            long wanted = configuration.getSchemaVersion();
            if (stored < wanted && configuration.getMigration() != null) {
                store.begin();
                try {
                    configuration.getMigration().migrate(new DynamicRealm(store), stored, wanted);
                    store.commit();
                } catch (RuntimeException e) {
                    store.cancel();
                    throw e;
                }
            }
            if (stored < wanted) {
                store.schemaVersion = wanted;
            }
        }
        return new Realm(store);
    }

    public RealmConfiguration getConfiguration() {
        return store.configuration;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        store.register(clazz);
        return new RealmQuery<>(store, this, clazz, clazz::cast);
    }

    // ---- transactions ----

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    /** Runs the transaction and commits it; if it throws, its changes are undone. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs the transaction on a background thread with its own Realm; the callbacks run on the
     * looper of the calling thread, or on the background thread when the caller has none.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
            Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        RealmConfiguration configuration = getConfiguration();
        RealmStore.ASYNC.execute(() -> {
            Realm realm = Realm.getInstance(configuration);
            Throwable failure = null;
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            Throwable error = failure;
            Runnable callback = () -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            };
            if (looper != null) {
                new Handler(looper).post(callback);
            } else {
                callback.run();
            }
        });
    }

    // ---- objects ----

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        if (RealmStore.model(clazz).primaryKey != null) {
            throw new RealmException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = clazz.cast(RealmStore.newInstance(clazz));
        store.manage(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        java.lang.reflect.Field primaryKey = RealmStore.model(clazz).primaryKey;
        if (primaryKey == null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' does not have a primary key defined.");
        }
        E object = clazz.cast(RealmStore.newInstance(clazz));
        Object key = primaryKeyValue;
        if (key instanceof Number) {
            Class<?> type = primaryKey.getType();
            if (type == long.class || type == Long.class) {
                key = ((Number) key).longValue();
            } else if (type == int.class || type == Integer.class) {
                key = ((Number) key).intValue();
            }
        }
        RealmStore.set(object, primaryKey, key);
        store.manage(object);
        return object;
    }

    public void insertOrUpdate(RealmModel object) {
        store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            @SuppressWarnings("unchecked")
            E copy = (E) RealmStore.copyOut(object, done);
            copies.add(copy);
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.delete(store.all(clazz));
    }

    public void deleteAll() {
        store.delete(store.everything());
    }

    /** Changes are seen at once, so there is nothing to bring up to date. */
    public void refresh() {
    }
}
