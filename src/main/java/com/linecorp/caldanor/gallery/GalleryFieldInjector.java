package com.linecorp.caldanor.gallery;

import app.mediapermission.CameraLauncher;

import app.sticker.tempfile.TempFileManager;

import app.caldanor.routing.RouteNavigator;

import analytics.AnalyticsTracker;

import editornav.EditorNavigator;

/**
 * Go by the assigned field, not the method name. For example, injectLoaderDependency sets
 * appNavigator and injectSelectorDependency sets pendingHandler. Every method is a plain write
 * with no null check.
 */
public final class GalleryFieldInjector {
    public static void injectLoaderDependency(GalleryActivity instance, RouteNavigator obj) {
        instance.appNavigator = obj;
    }

    public static void injectCallbackDependency(GalleryActivity instance, CameraLauncher.CameraLauncherFactory obj) {
        instance.cameraLauncherFactory = obj;
    }

    public static void injectRepositoryDependency(GalleryActivity instance, EditorNavigator obj) {
        instance.editorNavigator = obj;
    }

    public static void injectTagText(GalleryActivity instance, String obj) {
        instance.pendingValue = obj;
    }

    public static void injectSelectorDependency(GalleryActivity instance, TempFileManager obj) {
        instance.pendingHandler = obj;
    }

    public static void injectPresenterDependency(GalleryActivity instance, AnalyticsTracker obj) {
        instance.trackingUtil = obj;
    }
}
