package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import functional.n_2

class StickerImageDeletionFilter<T, R>(
    private val deletedStickerImages: List<StickerImage>,
) : n_2<Pair<StickerListViewModel.Event, List<StickerImage>>, List<StickerImage>> {
    override fun apply(t: Pair<StickerListViewModel.Event, List<StickerImage>>): List<StickerImage> =
        t.second
            .mapNotNull {
                // Drops any image that matches a deleted image by isSameItem. The rest keep their
                // order, and the event is ignored.
                if (deletedStickerImages.any { eachDeletedSticker ->
                        it.isSameItem(eachDeletedSticker)
                    }) null else it
            }
}
