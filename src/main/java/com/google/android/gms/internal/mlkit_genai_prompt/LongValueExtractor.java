/*
 * Provides one shared Function that turns a MetricsMessageBuilder into a boxed Long of its
 * getLongValue; any other input fails with ClassCastException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.function.Function;

final class LongValueExtractor implements Function {
    static final LongValueExtractor instance = new LongValueExtractor();

    private LongValueExtractor() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return new Long(((MetricsMessageBuilder) obj).getLongValue());
    }
}
