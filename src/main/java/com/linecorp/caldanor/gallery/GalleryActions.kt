/*
 * Chooses which action tiles the gallery shows for a GalleryConfig and clears the new badge on the
 * MediumGridSpan tile. getMediaActions picks span items by config type and picker mode. The
 * MediumGridSpan tile appears only for static SinglePhoto when isOnDeviceAiEnabled is true, and
 * its isNew flag comes from the caller. removeNewBadge later edits the Compose snapshot list in
 * place so observers see the badge drop.
 */
package com.linecorp.caldanor.gallery

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.linecorp.caldanor.gallery.model.GalleryConfig
import app.mediapicker.MediaListItem as GalleryMediaSource
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import app.camera.FeatureFlags
import app.device.DeviceSupport
import app.mediapicker.MediaModels as GalleryItem
import app.mediapicker.MediaType as MediaSelectionType

/**
 * Only the first MediaAction that has a MediumGridSpan item and isNew set is changed. It is
 * replaced through set with a copy where isNew is false, so the snapshot list records the change.
 * When there is no match, nothing happens.
 */
internal fun SnapshotStateList<GalleryMediaSource>.removeNewBadge() {
    val newBadgeActionIndex = this.indexOfFirst {
        it is GalleryMediaSource.MediaAction
                && it.item is GalleryItem.GridSpan.MediumGridSpan
                && it.isNew
    }
    if (newBadgeActionIndex >= 0) {
        val action = get(newBadgeActionIndex) as GalleryMediaSource.MediaAction
        set(
            index = newBadgeActionIndex,
            element = action.copy(isNew = false)
        )
    }
}

fun GalleryConfig.getMediaActions(
    shouldShowOnDeviceAiNewBadge: Boolean
): List<GalleryMediaSource.MediaAction> {
    return when (this) {
        is GalleryConfig.ForAnimatedSticker -> {
            val selectionType = pickerMode.selectionType
            // For animated stickers the tiles depend only on selectionType: photo gives Wide,
            // video gives Large, and both gives Large then Wide.
            when (selectionType) {
                MediaSelectionType.PHOTO_ONLY -> listOf(
                    GalleryMediaSource.MediaAction(
                        GalleryItem.GridSpan.WideGridSpan
                    )
                )
                MediaSelectionType.VIDEO_ONLY -> listOf(
                    GalleryMediaSource.MediaAction(
                        GalleryItem.GridSpan.LargeGridSpan
                    )
                )
                MediaSelectionType.PHOTO_AND_VIDEO -> listOf(
                    GalleryMediaSource.MediaAction(
                        item = GalleryItem.GridSpan.LargeGridSpan
                    ),
                    GalleryMediaSource.MediaAction(
                        item = GalleryItem.GridSpan.WideGridSpan
                    ),
                )
            }
        }

        is GalleryConfig.ForStaticSticker -> {
            when (pickerMode) {
                is StaticStickerGalleryPickerMode.SinglePhoto -> {
                    buildList {
                        // The MediumGridSpan tile comes first only when the on-device AI check
                        // passes; Compact and then Wide are always added after it.
                        if (isOnDeviceAiEnabled()) {
                            add(
                                GalleryMediaSource.MediaAction(
                                    item = GalleryItem.GridSpan.MediumGridSpan,
                                    isNew = shouldShowOnDeviceAiNewBadge
                                )
                            )
                        }

                        add(
                            GalleryMediaSource.MediaAction(
                                item = GalleryItem.GridSpan.CompactGridSpan
                            )
                        )
                        add(
                            GalleryMediaSource.MediaAction(
                                item = GalleryItem.GridSpan.WideGridSpan
                            )
                        )
                    }
                }

                is StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI -> {
                    listOf(
                        GalleryMediaSource.MediaAction(
                            item = GalleryItem.GridSpan.WideGridSpan
                        )
                    )
                }

                is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage,
                is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage,
                    -> {
                    // Both package modes show no action tiles.
                    emptyList()
                }
            }
        }
    }
}

/**
 * True only when both the feature flag and the device check are true; both are read on each call.
 */
internal fun isOnDeviceAiEnabled(): Boolean {
    return FeatureFlags.isOnDeviceAiAvailableForGallery && DeviceSupport.isPixelDevice
}
