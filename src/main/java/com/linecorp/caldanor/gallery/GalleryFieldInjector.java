/*
 * Static setters, one per GalleryActivity field, that assign six dependencies from outside the
 * activity without any checks.
 */
package com.linecorp.caldanor.gallery;

import app.mediapermission.CameraLauncher;

import app.sticker.tempfile.TempFileManager;

import app.caldanor.routing.RouteNavigator;

import analytics.AnalyticsTracker;

import editornav.EditorNavigator;

public final class GalleryFieldInjector {
    /**
     * Writes the RouteNavigator into appNavigator.
     */
    public static void injectLoaderDependency(GalleryActivity instance, RouteNavigator appNavigator) {
        instance.appNavigator = appNavigator;
    }

    /**
     * Writes the camera launcher factory into cameraLauncherFactory.
     */
    public static void injectCallbackDependency(GalleryActivity instance, CameraLauncher.CameraLauncherFactory cameraLauncherFactory) {
        instance.cameraLauncherFactory = cameraLauncherFactory;
    }

    public static void injectRepositoryDependency(GalleryActivity instance, EditorNavigator editorNavigator) {
        instance.editorNavigator = editorNavigator;
    }

    /**
     * Stores a plain String in pendingValue; the type alone does not tell one injected string from
     * another.
     */
    public static void injectTagText(GalleryActivity instance, String pendingValue) {
        instance.pendingValue = pendingValue;
    }

    /**
     * Writes the TempFileManager into pendingHandler.
     */
    public static void injectSelectorDependency(GalleryActivity instance, TempFileManager pendingHandler) {
        instance.pendingHandler = pendingHandler;
    }

    /**
     * Writes the AnalyticsTracker into trackingUtil.
     */
    public static void injectPresenterDependency(GalleryActivity instance, AnalyticsTracker trackingUtil) {
        instance.trackingUtil = trackingUtil;
    }
}
