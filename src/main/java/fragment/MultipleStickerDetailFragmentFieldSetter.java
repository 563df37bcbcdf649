/*
 * Static setters that each write one dependency into a MultipleStickerDetailFragment field.
 */
package fragment;

import caldanor.fragment.MultipleStickerDetailFragment;

import app.caldanor.routing.RouteNavigator;
import app.sticker.tempfile.StickerMakerStore;

public final class MultipleStickerDetailFragmentFieldSetter {
    /**
     * The field is in another package and therefore must be public; the new value overwrites the
     * old one unchecked.
     */
    public static void setFileManager(MultipleStickerDetailFragment item, StickerMakerStore dependency) {
        item.fileManager = dependency;
    }

    public static void setStickerService(MultipleStickerDetailFragment item, RouteNavigator dependency) {
        item.stickerService = dependency;
    }
}
