/*
 * isEnabled returns true unconditionally; no state or configuration is consulted.
 */
package com.linecorp.caldanor.gallery;

public final class GalleryFeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
