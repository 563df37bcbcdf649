/*
 * Static setters that write injected dependencies straight into package-visible fields of
 * ObdeNexPackageDetailActivity, one setter per field.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

import analytics.AnalyticsTracker;

import melravan.GalleryLauncher;

/**
 * Sets the injected fields of {@link ObdeNexPackageDetailActivity}.
 */
public final class ObdeNexPackageDetailFieldSetters {
    public static void setGalleryNavigator(com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity arg,  GalleryLauncher galleryNavigator) {
        // Plain assignment, so calling it again replaces the earlier gallery launcher.
        arg.galleryNavigator = galleryNavigator;
    }

    public static void setTrackingUtil(com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity arg,  AnalyticsTracker trackingUtil) {
        arg.trackingUtil = trackingUtil;
    }
}
