/*
 * Cursor for a two-way iterator. x is the position between elements, s is the fixed size, and
 * subclasses supply each element through a(int), so only indexes 0 to s-1 are ever requested.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.NoSuchElementException;

// List iterator over the positions 0 to s - 1; elements come from a(int).
abstract class e6_2 extends z6_2 {
    private final int s;
    private int x;

    e6_2(int size, int index) {
        c6_2.c(index, size, "index");
        this.s = size;
        this.x = index;
    }

    @Override
    public final boolean hasNext() {
        return this.x < this.s;
    }

    @Override
    public final boolean hasPrevious() {
        return this.x > 0;
    }

    @Override
    public final Object next() {
        // next returns the element at the cursor and then advances; previous steps back first.
        // From x=2, next returns a(2) and sets x=3, then previous sets x=2 and returns a(2) again.
        if (hasNext()) {
            int current = this.x;
            this.x = current + 1;
            return a(current);
        }
        // Past the end, next throws without moving the cursor.
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.x;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int current = this.x - 1;
            this.x = current;
            return a(current);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // Returns -1 when the cursor is at 0.
        return this.x - 1;
    }

    abstract Object a(int index);
}
