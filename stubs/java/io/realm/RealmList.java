// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list field of a model class: of model objects or of plain values. */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        items.addAll(Arrays.asList(objects));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        modCount++;
    }

    @Override
    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }

    /** Deletes the listed objects from their Realm (values are just removed), emptying the list. */
    public void deleteAllFromRealm() {
        List<RealmStore> stores = new ArrayList<>();
        List<Object> managed = new ArrayList<>();
        for (E item : items) {
            if (item instanceof RealmObject && ((RealmObject) item).realm$store != null) {
                managed.add(item);
                if (!stores.contains(((RealmObject) item).realm$store)) {
                    stores.add(((RealmObject) item).realm$store);
                }
            }
        }
        for (RealmStore store : stores) {
            store.delete(managed);
        }
        clear();
    }
}
