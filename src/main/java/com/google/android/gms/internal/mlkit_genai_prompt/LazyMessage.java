/*
 * Holds a MessageLite together with a second message taken from its z at construction. Equality,
 * hashing and text form all follow whatever getMessage returns, so a LazyMessage compares like the
 * message it holds.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class LazyMessage {
    private final MessageLite fallbackMessage;
    protected volatile MessageLite message;
    private volatile boolean initialized = false;
    private volatile ApiConfig unknownFields = null;

    LazyMessage(MessageLite messageLite) {
        // A null message is rejected with IllegalArgumentException before any field is set.
        if (messageLite != null) {
            this.message = messageLite;
            this.fallbackMessage = messageLite.z();
            ExtensionRegistryLite extensionRegistry = ExtensionRegistryLite.c;
            int i = Marker.value;
            return;
        }
        throw new IllegalArgumentException("message cannot be null");
    }

    final MessageLite getMessage() {
        try {
            // The message is never parsed lazily, so the fallback path cannot be reached.
            if (false) {
                throw (StreamParseException) null;
            }
            return this.message;
        } catch (StreamParseException unused) {
            ExtensionRegistryLite.a();
            return this.fallbackMessage;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof LazyMessage) {
            return getMessage().equals(((LazyMessage) other).getMessage());
        }
        // Against anything that is not a LazyMessage, the held message is compared directly, so a
        // LazyMessage can equal a plain message.
        return getMessage().equals(other);
    }

    @Override
    public final int hashCode() {
        // The hash follows getMessage, so LazyMessages that are equal through their messages also
        // share a hash.
        return getMessage().hashCode();
    }

    @Override
    public final String toString() {
        return getMessage().toString();
    }
}
