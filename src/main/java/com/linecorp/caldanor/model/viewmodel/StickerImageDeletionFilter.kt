/*
 * Removes from the event's sticker list each image that isSameItem matches against any deleted
 * image, and keeps the rest in their order; the event itself is ignored.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import io.reactivex.rxjava3.functions.Function

class StickerImageDeletionFilter<T, R>(
    private val deletedStickerImages: List<StickerImage>,
) : Function<Pair<StickerListViewModel.Event, List<StickerImage>>, List<StickerImage>> {
    override fun apply(t: Pair<StickerListViewModel.Event, List<StickerImage>>): List<StickerImage> =
        t.second
            .mapNotNull {
                // Each current image is checked against every deleted image, so an empty deleted
                // list keeps the whole list.
                if (deletedStickerImages.any { eachDeletedSticker ->
                        it.isSameItem(eachDeletedSticker)
                    }) null else it
            }
}
