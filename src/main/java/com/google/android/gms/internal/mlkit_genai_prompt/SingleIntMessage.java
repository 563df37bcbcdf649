/*
 * Defines a generated-style message with one int value and a bitField_. Its default instance is
 * created and registered through j at class load, and q hands out that default, new instances or a
 * SingleIntMessageBuilder.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class SingleIntMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    static final SingleIntMessage DEFAULT_INSTANCE;
    private int bitField_;
    private int value_;

    static {
        SingleIntMessage singleIntMessage = new SingleIntMessage();
        DEFAULT_INSTANCE = singleIntMessage;
        GeneratedMessageLite.j(SingleIntMessage.class, singleIntMessage);
    }

    private SingleIntMessage() {
    }

    // Dispatches the generated-message operations by their ordinal.
    @Override // com.google.android.gms.internal.mlkit_genai_prompt.GeneratedMessageLite
    protected final Object q(int i, Object obj, Object obj2) {
        // Ordinal 1 gives the byte 1, 3 passes k an array ending in ValueKind.verifier(), 4 gives
        // a new message, 5 a builder and 6 the default. Any other ordinal throws
        // NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                Object[] objects = {"", "", ValueKind.verifier()};
                return GeneratedMessageLite.k(DEFAULT_INSTANCE, "", objects);
            }
            if (i2 == 3) {
                return new SingleIntMessage();
            }
            if (i2 != 4) {
                if (i2 != 5) {
                    throw null;
                }
                return DEFAULT_INSTANCE;
            }
            return new SingleIntMessageBuilder(null);
        }
        return (byte) 1;
    }
}
