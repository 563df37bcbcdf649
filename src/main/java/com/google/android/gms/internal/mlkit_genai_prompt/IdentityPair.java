/*
 * Pairs an object, compared by reference rather than equals, with an int index, for use as a hash
 * key.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class IdentityPair {
    private final int index;
    private final Object target;

    IdentityPair(Object obj, int i) {
        this.target = obj;
        this.index = i;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof IdentityPair)) {
            return false;
        }
        IdentityPair identityPair = (IdentityPair) obj;
        return this.target == identityPair.target && this.index == identityPair.index;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Identity hash times 65535 plus the index, wrapping on overflow; e.g. identity hash 2
        // with index 3 gives 131073.
        return (System.identityHashCode(this.target) * 65535) + this.index;
    }
}
