/*
 * isSupported always returns true, with no check or state behind it.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

public final class StaticStickerObdeNexPackagePreviewFlags {
    public static boolean isSupported() {
        return true;
    }
}
