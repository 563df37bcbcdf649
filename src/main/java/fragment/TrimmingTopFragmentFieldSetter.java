/*
 * Static setters that each write one dependency into a TrimmingTopFragment field. Each setter is
 * independent of the others, so any subset can be applied in any order, and each call replaces the
 * field's previous value without checking it.
 */
package fragment;

import caldanor.fragment.TrimmingTopFragment;

import analytics.AnalyticsTracker;
import editornav.EditorNavigator;
import app.mediapermission.CameraLauncher;
import app.mediapermission.GalleryLauncher;
import app.prefs.AppPreferences;
import app.caldanor.routing.RouteNavigator;
import app.sticker.tempfile.StickerMakerStore;
import app.sticker.tempfile.TempFileManager;

public final class TrimmingTopFragmentFieldSetter {
    /**
     * Stores the launcher factory itself, not a launcher built from it; the field must be public
     * because this class is in another package.
     */
    public static void setCameraLauncherFactory(TrimmingTopFragment item, CameraLauncher.CameraLauncherFactory dependency) {
        item.cameraLauncherFactory = dependency;
    }

    public static void setEditorNavigator(TrimmingTopFragment item, EditorNavigator dependency) {
        item.editorNavigator = dependency;
    }

    public static void setGalleryLauncherFactory(TrimmingTopFragment item, GalleryLauncher.GalleryLauncherFactory dependency) {
        item.galleryLauncherFactory = dependency;
    }

    /**
     * The parameter type is taken as declared; the field therefore has to accept a RouteNavigator.
     */
    public static void setStickerStore(TrimmingTopFragment item, RouteNavigator dependency) {
        item.stickerStore = dependency;
    }

    public static void setImageSaver(TrimmingTopFragment item, StickerMakerStore dependency) {
        item.imageSaver = dependency;
    }

    public static void setImageLoader(TrimmingTopFragment item, TempFileManager dependency) {
        item.imageLoader = dependency;
    }

    public static void setTrackingUtil(TrimmingTopFragment item, AnalyticsTracker dependency) {
        item.trackingUtil = dependency;
    }

    /**
     * The last setter; like the others, it does nothing beyond a plain field assignment.
     */
    public static void setUserPreference(TrimmingTopFragment item, AppPreferences dependency) {
        item.userPreference = dependency;
    }
}
