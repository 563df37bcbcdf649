// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

/** The store seen by class name, as a migration sees it. */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store, null, store.classNamed(className), DynamicRealmObject::new);
    }

    public void delete(String className) {
        store.delete(store.all(store.classNamed(className)));
    }
}
