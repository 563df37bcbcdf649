// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

/**
 * One class of a store's schema. The objects are instances of the app's model classes, whose
 * fields already are the newest schema, so adding fields records only a new primary key.
 */
public class RealmObjectSchema {
    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public String getPrimaryKey() {
        String primaryKey = store.primaryKey(className);
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        return primaryKey;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                store.definePrimaryKey(className, fieldName);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return this;
    }

    /** Calls the function with each stored object of the class. */
    public RealmObjectSchema transform(Function function) {
        Class<?> type = store.classNamed(className);
        if (type != null) {
            for (Object object : store.all(type)) {
                function.apply(new DynamicRealmObject(object));
            }
        }
        return this;
    }
}
