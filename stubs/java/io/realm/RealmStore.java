// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one configuration, kept in memory for the life of the process. Every Realm
 * opened with that configuration works on the same store. Stored objects are the managed objects
 * the callers receive; they are reached by reflection over the model classes' fields.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    /** Runs executeTransactionAsync's transactions; the write lock keeps them in order. */
    static final ExecutorService ASYNC = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "realm-async");
        thread.setDaemon(true);
        return thread;
    });

    final RealmConfiguration configuration;
    final ReentrantLock writeLock = new ReentrantLock();
    /** Held while a Realm is opened, so that one migration runs at a time. */
    final Object openLock = new Object();
    long schemaVersion;
    /** Raised on every change, so that results know when to run their query again. */
    volatile long version;

    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    /** Class names of the schema, with the primary key field each one has (or null). */
    private final Map<String, String> schema = new LinkedHashMap<>();
    private final Map<String, Class<?>> classesByName = new HashMap<>();
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();

    private Map<Class<?>, List<Object>> savedTables;
    private IdentityHashMap<Object, Object[]> savedValues;

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.schemaVersion = configuration.getSchemaVersion();
        for (String name : DefaultRealmModule.CLASSES) {
            try {
                register(Class.forName(name));
            } catch (ClassNotFoundException ignored) {
                // A model class left out of the build is not part of the schema.
            }
        }
    }

    static RealmStore of(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(configuration.getPath(), store);
            }
            return store;
        }
    }

    // ---- model classes ----

    static final class Model {
        final List<Field> fields = new ArrayList<>();
        final List<Field> backlinks = new ArrayList<>();
        Field primaryKey;
    }

    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, t -> {
            Model model = new Model();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(LinkingObjects.class)) {
                        model.backlinks.add(field);
                    } else {
                        model.fields.add(field);
                        if (field.isAnnotationPresent(PrimaryKey.class)) {
                            model.primaryKey = field;
                        }
                    }
                }
            }
            return model;
        });
    }

    static Field field(Class<?> type, String name) {
        Model model = model(type);
        for (Field field : model.fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        for (Field field : model.backlinks) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + type.getSimpleName() + "'.");
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object newInstance(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** Numbers are equal by value whatever their boxed type, as Realm stores them as such. */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    static boolean isIntegral(Object number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short
                || number instanceof Byte;
    }

    // ---- schema ----

    synchronized void register(Class<?> type) {
        if (classesByName.get(type.getSimpleName()) == type) {
            return;
        }
        classesByName.put(type.getSimpleName(), type);
        Field primaryKey = model(type).primaryKey;
        schema.put(type.getSimpleName(), primaryKey == null ? null : primaryKey.getName());
    }

    synchronized boolean hasClass(String className) {
        return schema.containsKey(className);
    }

    synchronized String primaryKey(String className) {
        return schema.get(className);
    }

    synchronized void defineClass(String className) {
        schema.put(className, null);
    }

    synchronized void definePrimaryKey(String className, String field) {
        schema.put(className, field);
    }

    synchronized Class<?> classNamed(String className) {
        return classesByName.get(className);
    }

    /** Drops a class from the schema together with its objects. */
    void removeClass(String className) {
        Class<?> type;
        synchronized (this) {
            schema.remove(className);
            type = classesByName.remove(className);
        }
        if (type != null) {
            delete(all(type));
        }
    }

    // ---- objects ----

    synchronized List<Object> all(Class<?> type) {
        List<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized Object findByPrimaryKey(Class<?> type, Object key) {
        Field primaryKey = model(type).primaryKey;
        List<Object> table = tables.get(type);
        if (primaryKey == null || table == null) {
            return null;
        }
        for (Object object : table) {
            if (sameValue(get(object, primaryKey), key)) {
                return object;
            }
        }
        return null;
    }

    boolean isManagedHere(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).realm$store == this
                && !((RealmObject) object).realm$deleted;
    }

    /** Makes an object managed by this store, as the object itself. */
    void manage(Object object) {
        Class<?> type = object.getClass();
        register(type);
        Field primaryKey = model(type).primaryKey;
        if (primaryKey != null && findByPrimaryKey(type, get(object, primaryKey)) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                    + get(object, primaryKey) + " .(" + type.getSimpleName() + ")");
        }
        synchronized (this) {
            tables.computeIfAbsent(type, t -> new ArrayList<>()).add(object);
        }
        RealmObject realmObject = (RealmObject) object;
        // The stored object is the caller's own object. Its setters therefore work outside a write
        // transaction as well and change the stored data directly, whereas Realm throws
        // IllegalStateException for such a write.
        realmObject.realm$store = this;
        realmObject.realm$deleted = false;
        for (Field backlink : model(type).backlinks) {
            Class<?> source = (Class<?>) ((ParameterizedType) backlink.getGenericType()).getActualTypeArguments()[0];
            String linkField = backlink.getAnnotation(LinkingObjects.class).value();
            RealmQuery<Object> query = new RealmQuery<>(this, null, source, o -> o);
            query.linkingTo(linkField, object);
            set(object, backlink, new RealmResults<>(query, false));
        }
        version++;
    }

    /** A new managed object copied from the given one, or the stored one it updates. */
    Object copyIn(Object object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object == null || isManagedHere(object)) {
            return object;
        }
        Object copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        Class<?> type = object.getClass();
        Model model = model(type);
        Object existing = null;
        if (model.primaryKey != null) {
            existing = findByPrimaryKey(type, get(object, model.primaryKey));
            if (existing != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                        + get(object, model.primaryKey) + " .(" + type.getSimpleName() + ")");
            }
        }
        Object target = existing != null ? existing : newInstance(type);
        done.put(object, target);
        for (Field field : model.fields) {
            Object value = get(object, field);
            if (value instanceof RealmModel) {
                value = copyIn(value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? copyIn(element, update, done) : element);
                }
                value = list;
            }
            set(target, field, value);
        }
        if (existing == null) {
            manage(target);
        } else {
            version++;
        }
        return target;
    }

    /** A detached deep copy of a stored object. */
    static Object copyOut(Object object, IdentityHashMap<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : model(object.getClass()).fields) {
            Object value = get(object, field);
            if (value instanceof RealmModel) {
                value = copyOut(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? copyOut(element, done) : element);
                }
                value = list;
            }
            set(copy, field, value);
        }
        return copy;
    }

    /** Deletes objects; links to them become null and lists lose them, as in Realm. */
    void delete(Collection<?> objects) {
        // This stub does not check that a write transaction is open, so deleting outside one goes
        // through. Realm throws IllegalStateException when data is deleted outside a transaction.
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object object : objects) {
            if (isManagedHere(object)) {
                doomed.add(object);
            }
        }
        if (doomed.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (List<Object> table : tables.values()) {
                table.removeIf(doomed::contains);
            }
            for (Object object : doomed) {
                ((RealmObject) object).realm$deleted = true;
            }
            for (List<Object> table : tables.values()) {
                for (Object owner : table) {
                    for (Field field : model(owner.getClass()).fields) {
                        Object value = get(owner, field);
                        if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(doomed::contains);
                        } else if (value != null && doomed.contains(value)) {
                            set(owner, field, null);
                        }
                    }
                }
            }
        }
        version++;
    }

    synchronized List<Object> everything() {
        List<Object> all = new ArrayList<>();
        for (List<Object> table : tables.values()) {
            all.addAll(table);
        }
        return all;
    }

    // ---- transactions ----

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new LinkedHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (Object object : entry.getValue()) {
                    List<Field> fields = model(object.getClass()).fields;
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        Object value = get(object, fields.get(i));
                        values[i] = value instanceof RealmList
                                ? new SavedList((RealmList<?>) value) : value;
                    }
                    savedValues.put(object, values);
                }
            }
        }
    }

    void commit() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        // Unmanaged objects that were set on stored objects become managed only here, at commit,
        // and they are adopted as themselves. Realm copies such an object in at the moment it is
        // set and leaves the caller's object unmanaged.
        adoptReachable();
        synchronized (this) {
            savedTables = null;
            savedValues = null;
        }
        version++;
        writeLock.unlock();
        for (Registration registration : listeners) {
            deliver(registration);
        }
    }

    void cancel() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        synchronized (this) {
            for (Object object : everything()) {
                if (!savedValues.containsKey(object)) {
                    ((RealmObject) object).realm$deleted = true;
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
                Object object = entry.getKey();
                List<Field> fields = model(object.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    Object value = entry.getValue()[i];
                    if (value instanceof SavedList) {
                        value = ((SavedList) value).restore();
                    }
                    set(object, fields.get(i), value);
                }
                ((RealmObject) object).realm$store = this;
                ((RealmObject) object).realm$deleted = false;
            }
            savedTables = null;
            savedValues = null;
        }
        version++;
        writeLock.unlock();
    }

    /**
     * Objects that managed objects were given as field values or list elements become managed,
     * as Realm copies them in when they are set; one with a stored primary key updates that one.
     */
    private void adoptReachable() {
        Deque<Object> work = new ArrayDeque<>(everything());
        while (!work.isEmpty()) {
            Object owner = work.pop();
            for (Field field : model(owner.getClass()).fields) {
                Object value = get(owner, field);
                if (value instanceof RealmList) {
                    RealmList<Object> list = (RealmList<Object>) value;
                    for (int i = 0; i < list.size(); i++) {
                        Object element = list.get(i);
                        if (element instanceof RealmObject && ((RealmObject) element).realm$store == null) {
                            list.set(i, adopt(element, work));
                        }
                    }
                } else if (value instanceof RealmObject && ((RealmObject) value).realm$store == null) {
                    set(owner, field, adopt(value, work));
                }
            }
        }
    }

    private Object adopt(Object object, Deque<Object> work) {
        Field primaryKey = model(object.getClass()).primaryKey;
        Object existing = primaryKey == null ? null : findByPrimaryKey(object.getClass(), get(object, primaryKey));
        if (existing != null) {
            for (Field field : model(object.getClass()).fields) {
                set(existing, field, get(object, field));
            }
            work.push(existing);
            return existing;
        }
        manage(object);
        work.push(object);
        return object;
    }

    private static final class SavedList {
        final RealmList<Object> list;
        final List<Object> elements;

        SavedList(RealmList<?> list) {
            this.list = (RealmList<Object>) list;
            this.elements = new ArrayList<>(list);
        }

        RealmList<Object> restore() {
            list.clear();
            list.addAll(elements);
            return list;
        }
    }

    // ---- change listeners ----

    static final class Registration {
        final Object owner;
        final RealmChangeListener<Object> listener;
        final Looper looper;

        Registration(Object owner, RealmChangeListener<Object> listener, Looper looper) {
            this.owner = owner;
            this.listener = listener;
            this.looper = looper;
        }
    }

    Registration addListener(Object owner, RealmChangeListener<?> listener) {
        Registration registration = new Registration(owner, (RealmChangeListener<Object>) listener, Looper.myLooper());
        listeners.add(registration);
        return registration;
    }

    void removeListener(Object owner, RealmChangeListener<?> listener) {
        listeners.removeIf(r -> r.owner == owner && r.listener == listener);
    }

    void removeListeners(Object owner) {
        listeners.removeIf(r -> r.owner == owner);
    }

    /** Calls a listener on the looper it was added on, or at once on a thread without one. */
    void deliver(Registration registration) {
        Runnable call = () -> {
            if (listeners.contains(registration)) {
                registration.listener.onChange(registration.owner);
            }
        };
        if (registration.looper != null) {
            new Handler(registration.looper).post(call);
        } else {
            // On a thread without a looper, this stub adds the listener and calls it straight away
            // on the committing thread. Realm refuses to add a change listener on such a thread
            // and throws IllegalStateException.
            call.run();
        }
    }
}
