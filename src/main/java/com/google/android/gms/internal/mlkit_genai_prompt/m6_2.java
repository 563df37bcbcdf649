/*
 * Keeps a key and two values that clashed under it, and builds an IllegalArgumentException
 * describing the clash when asked; it returns the exception instead of throwing it.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class m6_2 {
    private final Object a;
    private final Object b;
    private final Object c;

    m6_2(Object key, Object firstValue, Object secondValue) {
        this.a = key;
        this.b = firstValue;
        this.c = secondValue;
    }

    final IllegalArgumentException a() {
        final Object secondValue = this.c;
        final Object firstValue = this.b;
        final Object key = this.a;
        // String.valueOf turns a null key or value into "null", so nulls never break the message.
        String keyString = String.valueOf(key);
        String firstValueString = String.valueOf(firstValue);
        String secondKeyString = String.valueOf(key);
        final String secondValueString = String.valueOf(secondValue);
        // 33 is the 32 characters of the prefix plus one for "=", 5 is " and ", and 1 is the
        // second "=". For key a and values 1 and 2 this gives 1+33+1+5+1+1+1 = 43, exactly the
        // length of "Multiple entries with same key: a=1 and a=2".
        int lengthSum = keyString.length()
                + 33
                + firstValueString.length()
                + 5
                + secondKeyString.length()
                + 1
                + secondValueString.length();
        StringBuilder string = new StringBuilder(lengthSum);
        string.append("Multiple entries with same key: ");
        string.append(keyString);
        string.append("=");
        string.append(firstValueString);
        string.append(" and ");
        string.append(secondKeyString);
        string.append("=");
        string.append(secondValueString);
        return new IllegalArgumentException(string.toString());
    }
}
