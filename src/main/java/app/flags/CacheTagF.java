/*
 * Holds a public static, non-final tag string that any code may reassign.
 */
package app.flags;

public final class CacheTagF {
    public static String cacheTag = "jn.c";
}
