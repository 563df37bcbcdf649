/*
 * Presents a SmallSortedMap as a set of its key-value entries, so adding, testing, removing and
 * counting entries all go through the map itself. Iteration is handed to a SmallMapIterator over
 * the same map.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

final class EntrySet extends AbstractSet {
    final SmallSortedMap map;

    EntrySet(SmallSortedMap smallSortedMap, byte[] bArr) {
        this.map = (SmallSortedMap) Objects.requireNonNull(smallSortedMap);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean add(Object obj) {
        // Throws ClassCastException unless obj is a Map.Entry whose key is a FieldKey. Returns
        // false without touching the map when an equal mapping already exists.
        Map.Entry entry = (Map.Entry) obj;
        if (contains(entry)) {
            return false;
        }
        this.map.k((FieldKey) entry.getKey(), entry.getValue());
        return true;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final void clear() {
        this.map.clear();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Object value = entry.getKey();
        Object value2 = this.map.get(value);
        Object value3 = entry.getValue();
        // The identity test also covers null: an entry with a null value counts as present
        // whenever get returns null for its key.
        return value2 == value3 || (value2 != null && value2.equals(value3));
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable, java.util.Set
    public final Iterator iterator() {
        return new SmallMapIterator(this.map, null);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean remove(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        // Only a mapping whose value matches is removed; an entry with the right key but another
        // value leaves the map unchanged and returns false.
        if (!contains(entry)) {
            return false;
        }
        this.map.remove(entry.getKey());
        return true;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final int size() {
        return this.map.size();
    }
}
