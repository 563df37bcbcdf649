/*
 * IOException subtype whose wrapping constructor keeps the cause's message as its own and also
 * records the cause.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.io.IOException;

public final class e1_2 extends IOException {
    public e1_2(String message) {
        super(message);
    }

    public e1_2(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
