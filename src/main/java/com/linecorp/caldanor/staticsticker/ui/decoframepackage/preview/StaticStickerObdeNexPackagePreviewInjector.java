/*
 * Single-method contract that the preview base activity casts its component to, so injectActivity
 * can fill the activity's members.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

/**
 * Injects members into a {@link StaticStickerObdeNexPackagePreviewActivity}.
 */
public interface StaticStickerObdeNexPackagePreviewInjector {
    void injectActivity(com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity arg);
}
