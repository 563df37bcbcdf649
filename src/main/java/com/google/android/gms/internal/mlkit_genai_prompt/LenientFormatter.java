/*
 * Builds a message string from a template and arguments, converting each argument with
 * safeToString so that a null or a failing toString never breaks formatting. Any argument left
 * over is listed after the text.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LenientFormatter {
    public static String format(String template, Object... args) {
        // The capacity guess is the template length plus 16 per argument, e.g. 20 + 3 * 16 = 68
        // for a 20-character template and three arguments.
        StringBuilder sb = new StringBuilder(template.length() + args.length * 16);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int iIndexOf = template.indexOf("", start);
            if (iIndexOf == -1) {
                break;
            }
            sb.append(template, start, iIndexOf);
            sb.append(safeToString(args[i]));
            start = iIndexOf + 2;
            i++;
        }
        sb.append(template, start, template.length());
        // Arguments without a placeholder are appended in square brackets.
        if (i < args.length) {
            sb.append(" [");
            sb.append(safeToString(args[i]));
            for (int i2 = i + 1; i2 < args.length; i2++) {
                sb.append(", ");
                sb.append(safeToString(args[i2]));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private static String safeToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            // When toString throws an Exception, the failure is logged as a warning and the result
            // reads like <Foo@1a2b threw java.lang.IllegalStateException>. Errors are not caught.
            String str = obj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(obj));
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(String.valueOf(str)), (Throwable) e);
            String str2 = e.getClass().getName();
            // The extra 9 characters cover "<", " threw " and ">".
            StringBuilder sb = new StringBuilder(str.length() + 9 + str2.length());
            sb.append("<");
            sb.append(str);
            sb.append(" threw ");
            sb.append(str2);
            sb.append(">");
            return sb.toString();
        }
    }
}
