// A stand-in for the Realm database, written from its callers in this project.
package io.realm.exceptions;

public class RealmFileException extends RealmException {
    public RealmFileException(String message) {
        super(message);
    }
}
