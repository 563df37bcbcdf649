/*
 * Wraps a map from d0_2 keys, each built from an o1_2 and an int, to q0 values, which d looks up.
 * b returns a fixed instance backed by the immutable empty map. c returns one instance, obtained
 * from l0_2.b under the class lock on the first call and reused after that.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class e0_2 {
    // Shared instance, created on first use.
    private static volatile e0_2 b;
    static final e0_2 c = new e0_2(true);
    private final Map a;

    e0_2() {
        this.a = new HashMap();
    }

    static boolean a() {
        return false;
    }

    public static e0_2 b() {
        // Reads j_2.a; the value is unused.
        int unused = j_2.a;
        return c;
    }

    /**
     * Reads the volatile field before and after taking the lock, so concurrent first calls create
     * only one instance.
     */
    public static e0_2 c() {
        e0_2 instance = b;
        if (instance != null) {
            return instance;
        }
        synchronized (e0_2.class) {
            e0_2 current = b;
            if (current != null) {
                return current;
            }
            int unused = j_2.a;
            e0_2 created = l0_2.b(e0_2.class);
            b = created;
            return created;
        }
    }

    public final q0 d(o1_2 message, int number) {
        d0_2 key = new d0_2(message, number);
        // Returns null when no entry matches; on the instance from b the map is empty, so this
        // always gives null.
        return (q0) this.a.get(key);
    }

    e0_2(boolean empty) {
        this.a = Collections.EMPTY_MAP;
    }
}
