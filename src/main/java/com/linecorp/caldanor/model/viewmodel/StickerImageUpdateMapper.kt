/*
 * Applies a fixed list of updated sticker images to the event's current list: each update replaces
 * the first current item that isSameItem matches. The result pairs the applied index-image pairs
 * with the new list. The event is ignored, and changes go into a mutable copy of the incoming
 * list.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import io.reactivex.rxjava3.functions.Function

class StickerImageUpdateMapper<T, R>(
    private val stickerImages: List<StickerImage>,
) : Function<Pair<StickerListViewModel.Event, List<StickerImage>>, Pair<List<Pair<Int, StickerImage>>, List<StickerImage>>> {
    override fun apply(t: Pair<StickerListViewModel.Event, List<StickerImage>>): Pair<List<Pair<Int, StickerImage>>, List<StickerImage>> =
        t.second
            .run {
                val updatedStickerImages = stickerImages
                val modifiedStickers = updatedStickerImages.map {
                    // indexOfFirst gives -1 when nothing matches; for example, update a matching
                    // position 2 and update b matching nothing give (2, a) and (-1, b), and the
                    // filter keeps only (2, a).
                    indexOfFirst { eachSticker -> eachSticker.isSameItem(it) } to it
                }.filter { it.first >= 0 }
                // replace each found item at its index
                toMutableList().apply {
                    // Updates that matched nothing are left out of both results, so the new list
                    // has the same length as the incoming one.
                    modifiedStickers.forEach { (index, stickerImage) ->
                        set(index, stickerImage)
                    }
                }.let {
                    modifiedStickers to it
                }
            }
}
