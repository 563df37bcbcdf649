/*
 * A builder that holds a message x, made from the default instance s, and copies it before
 * changing it. When x.a() is false, a() and e() first call b(), which puts a fresh instance from
 * s.c() in place and fills it from the old x through h. y() returns x directly, calling x.e()
 * first when x.a() is true. Merging, cloning and building all use this flow.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public class n0_2<MessageType extends r0_2<MessageType, BuilderType>, BuilderType extends n0_2<MessageType, BuilderType>> extends g_2<MessageType, BuilderType> {
    private final r0_2 s;

    protected r0_2 x;

    protected n0_2(MessageType defaultInstance) {
        this.s = defaultInstance;
        // A default instance whose a() is true is rejected.
        if (defaultInstance.a()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.x = defaultInstance.c();
    }

    private static void h(r0_2 dest, r0_2 src) {
        // The class of dest selects which object from v1_2 receives dest and src.
        v1_2.a().b(dest.getClass()).b(dest, src);
    }

    protected final void a() {
        if (!this.x.a()) {
            b();
        }
    }

    protected void b() {
        // The new instance is filled from the current x and then replaces it, so the object x used
        // to point to is left as it was.
        r0_2 newInstance = this.s.c();
        h(newInstance, this.x);
        this.x = newInstance;
    }

    @Override
    public final n0_2 clone() {
        // q(5) is asked for a new builder of the same message type; its x is then set to this
        // builder's y() result.
        n0_2 builder = (n0_2) this.s.q(5, null, null);
        builder.x = y();
        return builder;
    }

    @Override
    public MessageType y() {
        if (!this.x.a()) {
            return (MessageType) this.x;
        }
        this.x.e();
        return (MessageType) this.x;
    }

    public final n0_2 e(r0_2 other) {
        // other must be an instance of the default instance's class, subclasses included.
        if (!this.s.getClass().isInstance(other)) {
            throw new IllegalArgumentException("mergeFrom(MessageLite) can only merge messages of the same type.");
        }
        // Merging the default instance is skipped, and this builder is returned unchanged.
        if (this.s.equals(other)) {
            return this;
        }
        if (!this.x.a()) {
            b();
        }
        h(this.x, other);
        return this;
    }

    @Override
    public final boolean g() {
        return r0_2.access$3100(this.x, false);
    }
}
