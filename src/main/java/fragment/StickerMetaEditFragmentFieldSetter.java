/*
 * Static setters that each assign one dependency to a StickerMetaEditFragment field.
 */
package fragment;

import caldanor.fragment.StickerMetaEditFragment;

import analytics.AnalyticsTracker;
import app.sticker.validation.StickerMetaValidator;

public final class StickerMetaEditFragmentFieldSetter {
    /**
     * Stores the validator factory itself, not a validator; the field must be public because it is
     * reached from another package.
     */
    public static void setStickerMetaServerValidatorFactory(StickerMetaEditFragment item, StickerMetaValidator.StickerMetaValidatorFactory dependency) {
        item.stickerMetaServerValidatorFactory = dependency;
    }

    public static void setTrackingUtil(StickerMetaEditFragment item, AnalyticsTracker dependency) {
        item.trackingUtil = dependency;
    }
}
