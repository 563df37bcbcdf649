// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live result of a query: it runs the query again whenever the store changed. Iterating
 * walks over the objects found when the iteration began.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private boolean asyncPending;
    private List<E> rows = new ArrayList<>();
    private long runAt = -1;

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        this.asyncPending = async;
    }

    private synchronized List<E> rows() {
        long version = query.store.version;
        if (version != runAt) {
            List<E> found = new ArrayList<>();
            for (Object object : query.run()) {
                found.add(query.wrap.apply(object));
            }
            rows = found;
            runAt = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** The query runs at once here, so results are always loaded. */
    public boolean isLoaded() {
        return true;
    }

    /** False once the Realm that found them was closed. */
    public boolean isValid() {
        return query.realm == null || !query.realm.isClosed();
    }

    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    public boolean deleteAllFromRealm() {
        List<E> rows = new ArrayList<>(rows());
        List<Object> objects = new ArrayList<>();
        for (E row : rows) {
            objects.add(row instanceof DynamicRealmObject ? ((DynamicRealmObject) row).object : row);
        }
        query.store.delete(objects);
        return !rows.isEmpty();
    }

    /**
     * The listener hears of every committed change; results found with findAllAsync also tell it
     * once of their first load.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmStore.Registration registration = query.store.addListener(this, listener);
        boolean firstLoad;
        synchronized (this) {
            firstLoad = asyncPending;
            asyncPending = false;
        }
        if (firstLoad) {
            query.store.deliver(registration);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.store.removeListeners(this);
    }
}
