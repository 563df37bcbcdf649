// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import java.util.Collections;

/** Base class of the model classes. A managed object is the stored object itself. */
public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final boolean isManaged() {
        return realm$store != null;
    }

    /** False once the object was deleted from its Realm. */
    public final boolean isValid() {
        return !realm$deleted;
    }

    /** The Realm this object is stored in, or null for an object that is not. */
    public Realm getRealm() {
        return realm$store == null ? null : new Realm(realm$store);
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.delete(Collections.singletonList(this));
    }
}
