// A stand-in for the Realm database, written from its callers in this project.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Conditions on the objects of one class, read by field name; a name with dots follows links and
 * lists ("a.b" matches when any object reached through a has a matching b). Conditions in a row
 * must all hold; or() joins alternatives, not() negates the next condition or group.
 */
public class RealmQuery<E> {
    private static final Object OR = new Object();
    private static final Object NOT = new Object();
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();

    final RealmStore store;
    final Realm realm;
    final Class<?> type;
    final Function<Object, E> wrap;
    private final List<Object> tokens = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private long limit = -1;

    RealmQuery(RealmStore store, Realm realm, Class<?> type, Function<Object, E> wrap) {
        this.store = store;
        this.realm = realm;
        this.type = type;
        this.wrap = wrap;
    }

    private RealmQuery<E> add(String path, boolean flattenLast, Predicate<Object> test) {
        if (type != null) {
            check(type, path);
        }
        tokens.add((Predicate<Object>) object -> {
            for (Object value : values(object, path, flattenLast)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    /** Fails like Realm on a field name the class does not have. */
    private static void check(Class<?> type, String path) {
        Class<?> current = type;
        for (String name : path.split("\\.")) {
            if (current == null) {
                return;
            }
            Field field = RealmStore.field(current, name);
            Class<?> next = field.getType();
            if (Collection.class.isAssignableFrom(next)) {
                java.lang.reflect.Type generic = field.getGenericType();
                next = generic instanceof java.lang.reflect.ParameterizedType
                        && ((java.lang.reflect.ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class
                        ? (Class<?>) ((java.lang.reflect.ParameterizedType) generic).getActualTypeArguments()[0] : null;
            }
            // A path that goes on past a field that is neither a link nor a list of model objects
            // stops being checked here, so a path like "name.x" on a text field is accepted and
            // only fails when the query runs. Realm rejects such a path at once with
            // IllegalArgumentException.
            current = next != null && RealmModel.class.isAssignableFrom(next) ? next : null;
        }
    }

    /** The values a path reaches from an object; a null link gives a null value. */
    static List<Object> values(Object object, String path, boolean flattenLast) {
        List<Object> current = new ArrayList<>();
        current.add(object instanceof DynamicRealmObject ? ((DynamicRealmObject) object).object : object);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            boolean last = i == names.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object owner : current) {
                if (owner == null) {
                    next.add(null);
                    continue;
                }
                Object value = RealmStore.get(owner, RealmStore.field(owner.getClass(), names[i]));
                if (value instanceof Collection && (!last || flattenLast)) {
                    next.addAll((Collection<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /** Backlinks: objects whose field holds the given object, or lists it. */
    void linkingTo(String field, Object target) {
        tokens.add((Predicate<Object>) object -> {
            Object value = RealmStore.get(object, RealmStore.field(object.getClass(), field));
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    if (element == target) {
                        return true;
                    }
                }
                return false;
            }
            return value == target;
        });
    }

    private static boolean equal(Object value, Object expected, Case casing) {
        if (casing == Case.INSENSITIVE && value instanceof String && expected instanceof String) {
            return ((String) value).equalsIgnoreCase((String) expected);
        }
        return RealmStore.sameValue(value, expected);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, true, v -> equal(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, true, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, true, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, true, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return in(fieldName, (Object[]) values);
    }

    private RealmQuery<E> in(String fieldName, Object[] values) {
        return add(fieldName, true, v -> {
            for (Object candidate : values) {
                if (RealmStore.sameValue(v, candidate)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, true, v -> v != null);
    }

    /** Empty: a zero-length string or byte array, or an empty list; null is not empty. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return add(fieldName, false, RealmQuery::empty);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, false, v -> !empty(v));
    }

    private static boolean empty(Object value) {
        return "".equals(value) || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof byte[] && ((byte[]) value).length == 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, true, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> not() {
        tokens.add(NOT);
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** A later sort orders the objects that an earlier one left equal. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (type != null) {
            check(type, fieldName);
        }
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // ---- running ----

    private boolean matches(Object object, int[] at) {
        boolean result = all(object, at);
        while (at[0] < tokens.size() && tokens.get(at[0]) == OR) {
            at[0]++;
            boolean next = all(object, at);
            result = result || next;
        }
        return result;
    }

    private boolean all(Object object, int[] at) {
        boolean result = true;
        // Groups are not checked for balance here. A stray endGroup makes matching stop at that
        // point, so every later condition is ignored, and a missing endGroup is accepted. Realm
        // rejects a query whose groups do not balance.
        while (at[0] < tokens.size() && tokens.get(at[0]) != OR && tokens.get(at[0]) != END) {
            boolean next = one(object, at);
            result = result && next;
        }
        return result;
    }

    private boolean one(Object object, int[] at) {
        Object token = tokens.get(at[0]++);
        if (token == NOT) {
            return !one(object, at);
        }
        if (token == BEGIN) {
            boolean result = matches(object, at);
            at[0]++;
            return result;
        }
        return ((Predicate<Object>) token).test(object);
    }

    /** The matching stored objects, sorted and limited. */
    List<Object> run() {
        List<Object> found = new ArrayList<>();
        for (Object object : source()) {
            if (matches(object, new int[]{0})) {
                found.add(object);
            }
        }
        Comparator<Object> order = null;
        for (int i = 0; i < sortFields.size(); i++) {
            String field = sortFields.get(i);
            // When a sort path passes through a list, this stub sorts by the first value the path
            // reaches. Realm refuses to sort by a path that crosses a list.
            Comparator<Object> next = (a, b) -> compare(values(a, field, true).get(0), values(b, field, true).get(0));
            if (sortOrders.get(i) == Sort.DESCENDING) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            found.sort(order);
        }
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        return found;
    }

    private List<Object> source() {
        return store.all(type);
    }

    /** Nulls first, then by value. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (RealmStore.isIntegral(a) && RealmStore.isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    /** The objects are at hand at once; listeners added to the results hear of them once. */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    public E findFirst() {
        List<Object> found = run();
        return found.isEmpty() ? null : wrap.apply(found.get(0));
    }

    public long count() {
        return run().size();
    }

    /** The largest value: a Long for whole numbers, a Double otherwise, null when none. */
    public Number max(String fieldName) {
        Object best = null;
        for (Object object : run()) {
            Object value = values(object, fieldName, true).get(0);
            if (value != null && (best == null || compare(value, best) > 0)) {
                best = value;
            }
        }
        return best == null ? null : RealmStore.isIntegral(best)
                ? (Number) ((Number) best).longValue() : (Number) ((Number) best).doubleValue();
    }

    /** The total: a Long for whole numbers, a Double otherwise. */
    public Number sum(String fieldName) {
        long whole = 0;
        double fraction = 0;
        boolean integral = true;
        for (Object object : run()) {
            Object value = values(object, fieldName, true).get(0);
            if (value instanceof Number) {
                if (RealmStore.isIntegral(value)) {
                    whole += ((Number) value).longValue();
                } else {
                    integral = false;
                    fraction += ((Number) value).doubleValue();
                }
            }
        }
        return integral ? (Number) whole : (Number) (whole + fraction);
    }
}
