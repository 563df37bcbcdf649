/*
 * Static setters, one per injected field, that write dependencies straight into package-visible
 * fields of StaticStickerObdeNexPackagePreviewActivity, letting an injector fill them from outside
 * the class.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview;

import analytics.AnalyticsTracker;

import app.caldanor.routing.RouteNavigator;

import melravan.GalleryLauncher;

/**
 * Sets the injected fields of {@link StaticStickerObdeNexPackagePreviewActivity}.
 */
public final class StaticStickerObdeNexPackagePreviewFieldSetters {
    public static void setGalleryNavigator(com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity arg,  GalleryLauncher galleryNavigator) {
        // Each setter overwrites whatever value its field already held.
        arg.galleryNavigator = galleryNavigator;
    }

    /**
     * The RouteNavigator field has no counterpart among the detail screen's setters.
     */
    public static void setNavigator(com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity arg,  RouteNavigator navigator) {
        arg.navigator = navigator;
    }

    public static void setTrackingUtil(com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity arg,  AnalyticsTracker trackingUtil) {
        arg.trackingUtil = trackingUtil;
    }
}
