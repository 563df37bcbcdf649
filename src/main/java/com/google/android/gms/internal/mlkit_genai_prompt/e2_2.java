/*
 * Sorted map keyed by i0_2. Up to 16 b2_2 entries sit in key order in an array, and keys that sort
 * after a full array go to a TreeMap overflow. Lookups binary-search the array and then fall back
 * to the overflow. put shifts array entries and pushes the array's last entry into the overflow
 * when the array is full; removing from the array pulls the overflow's smallest entry back in.
 * After a() freezes the map, put, remove and clear throw UnsupportedOperationException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

// Map that keeps up to 16 entries sorted in an array and the rest in an overflow map.
class e2_2 extends AbstractMap {
    // Whether the map has been made immutable.
    private boolean X;
    // Cached entry set.
    private volatile d2_2 Y;
    // Sorted array entries.
    private Object[] s;
    // Number of entries in the array.
    private int x;
    // Entries that do not fit into the array.
    private Map y = Collections.EMPTY_MAP;

    /**
     * Starts with no array, which k allocates on the first insert, and with the overflow set to
     * the shared empty map.
     */
    e2_2(byte[] unused) {
    }

    /**
     * Removes array slot index, which must be below x, and returns its value; later slots shift
     * left by one.
     */
    private final Object q(int index) {
        s();
        Object value = ((b2_2) this.s[index]).getValue();
        Object[] array = this.s;
        // Example: x=5, index=1 copies slots 2..4 onto 1..3, leaving a stale reference in slot 4
        // that the refill or a later insert overwrites.
        System.arraycopy(array, index + 1, array, index, this.x - index - 1);
        this.x--;
        if (!this.y.isEmpty()) {
            // Moves the first overflow entry into the freed array slot.
            Iterator iterator = t().entrySet().iterator();
            // t() returns a sorted map, so the first entry its iterator gives is the smallest
            // overflow key, which keeps the array in order.
            Map.Entry entry = (Map.Entry) iterator.next();
            this.s[this.x] = new b2_2(this, (i0_2) entry.getKey(), entry.getValue());
            this.x++;
            iterator.remove();
        }
        return value;
    }

    // Returns the index of the key, or -(insertion point + 1) if it is not in the array.
    private final int r(i0_2 key) {
        // Compares against the last array entry first, so a key above every array key returns
        // -(x+1) without a search. With x=3 that is -4, which k decodes as insertion point 3.
        int high = this.x - 1;
        if (high >= 0) {
            int compareTo = key.compareTo(((b2_2) this.s[high]).b());
            if (compareTo > 0) {
                return -(this.x + 1);
            }
            if (compareTo == 0) {
                return high;
            }
        }
        int low = 0;
        while (low <= high) {
            int middle = (low + high) / 2;
            int compareTo = key.compareTo(((b2_2) this.s[middle]).b());
            if (compareTo < 0) {
                high = middle - 1;
            } else if (compareTo <= 0) {
                return middle;
            } else {
                low = middle + 1;
            }
        }
        // low is where the key would go; adding 1 keeps the result negative even for insertion
        // point 0.
        return -(low + 1);
    }

    private final void s() {
        if (this.X) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Swaps the shared empty map for a TreeMap the first time the overflow is needed, so overflow
     * entries stay sorted. An empty TreeMap already in place is returned as is.
     */
    private final SortedMap t() {
        s();
        if (this.y.isEmpty() && !(this.y instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.y = treeMap;
            return treeMap;
        }
        return (SortedMap) this.y;
    }

    /**
     * Wraps a non-empty overflow as unmodifiable and sets X; a second call returns at once.
     */
    public void a() {
        Map unmodifiableMap;
        if (this.X) {
            return;
        }
        if (this.y.isEmpty()) {
            unmodifiableMap = Collections.EMPTY_MAP;
        } else {
            unmodifiableMap = Collections.unmodifiableMap(this.y);
        }
        this.y = unmodifiableMap;
        this.X = true;
    }

    public final boolean c() {
        return this.X;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        s();
        // Drops the array itself; the next insert allocates a fresh 16-slot array.
        if (this.x != 0) {
            this.s = null;
            this.x = 0;
        }
        if (!this.y.isEmpty()) {
            this.y.clear();
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean containsKey(Object obj) {
        i0_2 key = (i0_2) obj;
        // The cast means a key that is not an i0_2 throws ClassCastException rather than returning
        // false.
        return r(key) >= 0 || this.y.containsKey(key);
    }

    public final int d() {
        return this.x;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        // Created on the first call and reused after that.
        if (this.Y == null) {
            this.Y = new d2_2(this, null);
        }
        return this.Y;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof e2_2)) {
            return super.equals(obj);
        }
        e2_2 other = (e2_2) obj;
        int size = size();
        if (size != other.size()) {
            return false;
        }
        // When both maps hold the same number of array entries, they are compared slot by slot and
        // then overflow to overflow; otherwise the entry sets are compared.
        int count = this.x;
        if (count != other.x) {
            return entrySet().equals(other.entrySet());
        }
        for (int i = 0; i < count; i++) {
            if (!f(i).equals(other.f(i))) {
                return false;
            }
        }
        // count differs from size only when some entries sit in the overflow.
        if (count != size) {
            return this.y.equals(other.y);
        }
        return true;
    }

    public final Map.Entry f(int index) {
        if (index < this.x) {
            return (b2_2) this.s[index];
        }
        // Only indexes below x are valid; any index on an empty map throws.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object get(Object obj) {
        i0_2 key = (i0_2) obj;
        int index = r(key);
        if (index >= 0) {
            return ((b2_2) this.s[index]).getValue();
        }
        return this.y.get(key);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int hashCode() {
        int count = this.x;
        int hash = 0;
        for (int i = 0; i < count; i++) {
            hash += this.s[i].hashCode();
        }
        // Adding entry hashes makes the result independent of order, and the overflow's hash is
        // added only when it has entries.
        return this.y.size() > 0 ? hash + this.y.hashCode() : hash;
    }

    /**
     * Gives only the overflow entries, and the shared empty set when there are none.
     */
    public final Iterable j() {
        if (this.y.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return this.y.entrySet();
    }

    /**
     * Returns the previous value when the key already exists, otherwise null. A key that sorts
     * after a full array is put into, or replaced in, the overflow.
     */
    public final Object k(i0_2 key, Object value) {
        s();
        int index = r(key);
        if (index >= 0) {
            return ((b2_2) this.s[index]).setValue(value);
        }
        s();
        if (this.s == null) {
            this.s = new Object[16];
        }
        // Decodes r's result; for example -4 becomes insertion point 3.
        int i = -(index + 1);
        if (i >= 16) {
            return t().put(key, value);
        }
        if (this.x == 16) {
            // The array is full: the last entry moves to the overflow map.
            b2_2 last = (b2_2) this.s[15];
            // x drops to 15 before the insert so the increment below brings it back to 16.
            this.x = 15;
            t().put(last.b(), last.getValue());
        }
        Object[] array = this.s;
        // Shifts slots i..14 right by one, overwriting slot 15, which is either empty or holds the
        // entry just moved to the overflow. With x=16 and i=3, slots 3..14 move to 4..15.
        System.arraycopy(array, i, array, i + 1, 15 - i);
        this.s[i] = new b2_2(this, key, value);
        this.x++;
        return null;
    }

    final Object l(int index) {
        return q(index);
    }

    final void m() {
        s();
    }

    /**
     * Exposes the internal array, in which only the first o() slots hold entries.
     */
    final Object[] n() {
        return this.s;
    }

    final int o() {
        return this.x;
    }

    final Map p() {
        return this.y;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object put(Object obj, Object value) {
        i0_2 key = (i0_2) obj;
        return k(key, value);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object remove(Object obj) {
        // Tries the array first; a key found there is removed through q, which may refill the
        // array from the overflow.
        s();
        i0_2 key = (i0_2) obj;
        int index = r(key);
        if (index >= 0) {
            return q(index);
        }
        // Skips the call when the overflow is empty, since it may be the shared immutable empty
        // map.
        if (this.y.isEmpty()) {
            return null;
        }
        return this.y.remove(key);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int size() {
        return this.x + this.y.size();
    }
}
