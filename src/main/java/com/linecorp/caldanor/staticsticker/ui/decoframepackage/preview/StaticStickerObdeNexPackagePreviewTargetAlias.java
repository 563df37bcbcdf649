package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

/**
 * Holds the same string as StaticStickerObdeNexPackagePreviewTarget; keep both in step.
 */
public final class StaticStickerObdeNexPackagePreviewTargetAlias {
    // Class name of the injection target.
    public static String targetClassName = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.l1";
}
