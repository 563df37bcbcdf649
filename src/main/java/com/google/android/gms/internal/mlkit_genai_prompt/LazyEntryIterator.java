/*
 * Wraps a map-entry iterator so that entries whose value is a LazyMessage come back wrapped in a
 * LazyEntry. All other entries, and hasNext and remove, pass straight through.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Iterator;
import java.util.Map;

final class LazyEntryIterator implements Iterator {
    private final Iterator delegate;

    public LazyEntryIterator(Iterator it) {
        this.delegate = it;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        Map.Entry entry = (Map.Entry) this.delegate.next();
        if (entry.getValue() instanceof LazyMessage) {
            // A fresh wrapper is made on each call, so two calls never return the same LazyEntry
            // object.
            return new LazyEntry(entry, null);
        }
        return entry;
    }

    @Override // java.util.Iterator
    public final void remove() {
        this.delegate.remove();
    }
}
