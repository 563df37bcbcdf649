/*
 * Iterates a SmallSortedMap in two stages: first positions 0 up to o() read from the array n()
 * returns, then the entries of p()'s entry set. The entry-set iterator is made only when first
 * needed, and index starts at -1 so the first next reads position 0.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

final class SmallMapIterator implements Iterator {
    private Iterator entryIterator;
    final SmallSortedMap map;
    private int index;

    SmallMapIterator(SmallSortedMap smallSortedMap, byte[] bArr) {
        this.map = (SmallSortedMap) Objects.requireNonNull(smallSortedMap);
        this.index = -1;
    }

    private final Iterator ensureEntryIterator() {
        if (this.entryIterator == null) {
            this.entryIterator = this.map.p().entrySet().iterator();
        }
        return this.entryIterator;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int i = this.index;
        SmallSortedMap smallSortedMap = this.map;
        if (i + 1 >= smallSortedMap.o()) {
            // Past the array stage, an empty p() answers false without creating the entry
            // iterator.
            return !smallSortedMap.p().isEmpty() && ensureEntryIterator().hasNext();
        }
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int i = this.index + 1;
        this.index = i;
        SmallSortedMap smallSortedMap = this.map;
        if (i < smallSortedMap.o()) {
            return (SortedMapEntry) smallSortedMap.n()[i];
        }
        return (Map.Entry) ensureEntryIterator().next();
    }

    @Override // java.util.Iterator
    public final void remove() {
        SmallSortedMap smallSortedMap = this.map;
        // checkMutable runs before anything is removed, in either stage.
        smallSortedMap.checkMutable();
        int i = this.index;
        if (i >= smallSortedMap.o()) {
            ensureEntryIterator().remove();
        } else {
            // Stepping index back by one makes the next call of next read position i again.
            this.index = i - 1;
            smallSortedMap.l(i);
        }
    }
}
