/*
 * isSupported always returns true, with no check or state behind it.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

public final class ObdeNexPackageDetailFlags {
    public static boolean isSupported() {
        return true;
    }
}
