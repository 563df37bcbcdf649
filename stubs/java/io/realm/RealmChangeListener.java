// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
