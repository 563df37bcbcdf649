// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
