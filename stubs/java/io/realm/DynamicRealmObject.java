// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import java.util.Collection;

/** A stored object read and written by field name. */
public class DynamicRealmObject {
    final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public long getLong(String fieldName) {
        return ((Number) RealmStore.get(object, RealmStore.field(object.getClass(), fieldName))).longValue();
    }

    /** A list value replaces the list's elements; another dynamic object is linked as itself. */
    @SuppressWarnings("unchecked")
    public void set(String fieldName, Object value) {
        java.lang.reflect.Field field = RealmStore.field(object.getClass(), fieldName);
        if (value instanceof DynamicRealmObject) {
            value = ((DynamicRealmObject) value).object;
        }
        Object current = RealmStore.get(object, field);
        if (value instanceof Collection && current instanceof RealmList) {
            RealmList<Object> list = (RealmList<Object>) current;
            list.clear();
            list.addAll((Collection<Object>) value);
            return;
        }
        if (value instanceof Number && field.getType() == int.class) {
            value = ((Number) value).intValue();
        } else if (value instanceof Number && field.getType() == long.class) {
            value = ((Number) value).longValue();
        }
        RealmStore.set(object, field, value);
    }
}
