/*
 * A growable list of primitive booleans: x is the backing array and y the count of used slots, so
 * only x[0..y) counts. Boxed Boolean calls from the List API are unboxed into x. Each method that
 * changes the list calls the inherited b() first. Capacity grows through f when an add finds the
 * array full, while addAll sizes it exactly; F makes a new list with a chosen capacity and the
 * same elements.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

final class m_2 extends i_2 implements RandomAccess, t0_2 {
    /**
     * A shared empty array used as the starting backing store, so an empty list allocates nothing
     * until its first add.
     */
    private static final boolean[] X;
    private boolean[] x;
    private int y;

    static {
        boolean[] empty = new boolean[0];
        X = empty;
        new m_2(empty, 0, false);
    }

    m_2() {
        this(X, 0, true);
    }

    // Grows by half, with a minimum capacity of 10.
    private static int f(int currentSize) {
        // For example a full array of 10 grows to 10*3/2+1 = 16, and 16 grows to 25; anything from
        // 0 to 6 gets 10.
        return Math.max((currentSize * 3 / 2) + 1, 10);
    }

    /**
     * The valid range is 0 to y-1; slots in x past y are spare capacity.
     */
    private void g(int index) {
        if (index < 0 || index >= this.y) {
            throw new IndexOutOfBoundsException(this.h(index));
        }
    }

    private String h(int index) {
        return k_2.access$3100(this.y, index);
    }

    @Override
    public final void add(int index, Object obj) {
        // The cast comes before b() and the bounds check, so a null or non-Boolean argument fails
        // before any change.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        b();
        // index may equal y, which appends at the end.
        if (index < 0 || index > this.y) {
            throw new IndexOutOfBoundsException(this.h(index));
        }
        int nextIndex = index + 1;
        boolean[] values = this.x;
        int length = values.length;
        int currentSize = this.y;
        if (currentSize < length) {
            // With room left, the tail x[index..y) moves right by one inside the same array.
            System.arraycopy(values, index, values, nextIndex, currentSize - index);
        } else {
            // When full, the elements go into a larger array with a gap at index. For example,
            // inserting at 1 into a full list of 3 gives an array of 10 with x[0] copied to 0 and
            // x[1..3) to 2..4.
            boolean[] grown = new boolean[f(length)];
            System.arraycopy(this.x, 0, grown, 0, index);
            System.arraycopy(this.x, index, grown, nextIndex, this.y - index);
            this.x = grown;
        }
        this.x[index] = booleanValue;
        this.y++;
        this.modCount++;
    }

    @Override
    public final boolean add(Object obj) {
        e((Boolean) obj);
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        b();
        // getClass throws on a null collection before anything changes.
        collection.getClass();
        // Only another m_2 takes the direct array copy; any other collection goes through the
        // inherited element-by-element addAll.
        if (!(collection instanceof m_2)) {
            return super.addAll(collection);
        }
        m_2 other = (m_2) collection;
        int otherSize = other.y;
        if (otherSize == 0) {
            return false;
        }
        int currentSize = this.y;
        // Written as a subtraction so the check itself cannot overflow when the sizes are summed.
        if (2147483647 - currentSize < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + otherSize;
        boolean[] values = this.x;
        if (newSize > values.length) {
            // The array grows to exactly newSize, leaving no spare room for later adds.
            this.x = Arrays.copyOf(values, newSize);
        }
        System.arraycopy(other.x, 0, this.x, this.y, other.y);
        this.y = newSize;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public final t0_2 F(int newSize) {
        // newSize is the capacity of the new list and must hold all y elements; the copy is
        // independent of this list and the new list is mutable. A capacity of 0 is only possible
        // when y is 0 and reuses the shared empty array.
        if (newSize >= this.y) {
            return new m_2(newSize == 0 ? X : Arrays.copyOf(this.x, newSize), this.y, true);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Appends without boxing; add(Object) forwards here after the cast.
     */
    public final void e(boolean value) {
        b();
        int currentSize = this.y;
        boolean[] values = this.x;
        if (currentSize == values.length) {
            boolean[] grown = new boolean[f(values.length)];
            System.arraycopy(this.x, 0, grown, 0, this.y);
            this.x = grown;
        }
        boolean[] target = this.x;
        int position = this.y;
        this.y = position + 1;
        target[position] = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof m_2)) {
            // A list of another type is compared by the inherited equals.
            return super.equals(obj);
        }
        m_2 other = (m_2) obj;
        if (this.y != other.y) {
            return false;
        }
        boolean[] otherValues = other.x;
        // Only the first y slots are compared, so lists with equal contents but different
        // capacities are equal.
        for (int index = 0; index < this.y; index++) {
            if (this.x[index] != otherValues[index]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int index) {
        g(index);
        // The primitive is boxed to a Boolean on return.
        return this.x[index];
    }

    @Override
    public final int hashCode() {
        // Starts at 1 and folds in each element times 31, so an empty list hashes to 1.
        int result = 1;
        for (int index = 0; index < this.y; index++) {
            result = (result * 31) + a1_2.a(this.x[index]);
        }
        return result;
    }

    @Override
    public final int indexOf(Object obj) {
        // null or any non-Boolean argument is never found, and contains returns false for it.
        if (!(obj instanceof Boolean)) {
            return -1;
        }
        boolean booleanValue = ((Boolean) obj).booleanValue();
        int currentSize = this.y;
        for (int index = 0; index < currentSize; index++) {
            if (this.x[index] == booleanValue) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Object remove(int index) {
        b();
        g(index);
        boolean[] values = this.x;
        boolean removed = values[index];
        int currentSize = this.y;
        if (index < currentSize - 1) {
            // Moves the tail left over the removed slot; the last old slot keeps its value but
            // falls outside y.
            System.arraycopy(values, index + 1, values, index, currentSize - index - 1);
        }
        this.y--;
        this.modCount++;
        return removed;
    }

    @Override
    protected final void removeRange(int fromIndex, int toIndex) {
        b();
        // Only the order of the two indexes is checked here.
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        boolean[] values = this.x;
        // For example, with y = 5, removing [1,3) copies x[3..5) to positions 1 and 2, and y
        // becomes 3.
        System.arraycopy(values, toIndex, values, fromIndex, this.y - toIndex);
        this.y -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        b();
        g(index);
        boolean[] values = this.x;
        boolean previous = values[index];
        // A set replaces a value without changing the size, so modCount stays the same.
        values[index] = booleanValue;
        return Boolean.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.y;
    }

    private m_2(boolean[] array, int size, boolean isMutable) {
        // The mutability flag goes to i_2, and b() is called in each method that changes the list.
        super(isMutable);
        this.x = array;
        this.y = size;
    }
}
