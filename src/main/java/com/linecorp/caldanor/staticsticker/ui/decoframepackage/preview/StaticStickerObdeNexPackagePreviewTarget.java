package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

/**
 * The class name is kept as a string, so renaming that class will not update it.
 */
public final class StaticStickerObdeNexPackagePreviewTarget {
    // Class name of the injection target.
    public static String targetClassName = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.l1";
}
