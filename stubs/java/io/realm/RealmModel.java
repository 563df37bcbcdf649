// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

/** Marks a class whose objects Realm stores. */
public interface RealmModel {
}
