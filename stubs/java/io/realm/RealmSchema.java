// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

/** The classes a store holds, by simple class name. */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The class's schema, or null when the store has no such class. */
    public RealmObjectSchema get(String className) {
        return store.hasClass(className) ? new RealmObjectSchema(store, className) : null;
    }

    public RealmObjectSchema create(String className) {
        if (store.hasClass(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        store.defineClass(className);
        return new RealmObjectSchema(store, className);
    }

    public void remove(String className) {
        if (!store.hasClass(className)) {
            throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        }
        store.removeClass(className);
    }
}
