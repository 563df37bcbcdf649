/*
 * Loads the deco sticker categories, then each category's stickers, and returns a per-category map
 * that can be narrowed to one sticker type. If the category list fails to load, the result is an
 * empty map. If one category fails, it maps to an empty list and usage cleanup is skipped.
 * Otherwise the IDs of every loaded sticker, unfiltered, go to the usage repository, and any error
 * there is logged, not thrown.
 */
package app.sticker.usecase

import app.caldanor.repository.CustomStickerUsageRepository
import app.caldanor.repository.DecoStickerRepository
import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.StickerType
import logging.Logger2

class DecoStickerListsUseCaseImpl(
    private val decoStickerRepository: DecoStickerRepository,
    private val customStickerUsageRepository: CustomStickerUsageRepository
) : DecoStickerSource {
    /**
     * Cleans the usage history of deco stickers that no longer exist.
     *
     * @param decoStickerListMap map of categories and their deco stickers.
     */
    private suspend fun cleanDeprecatedDecoStickerUsages(decoStickerListMap: Map<DecoStickerCategory, List<DecoSticker>>) {
        // Errors from the deletion are logged and swallowed, so cleanup never breaks the sticker
        // lookup.
        runCatching {
            val decoStickers = decoStickerListMap.values.flatMap { it }
            val allDecoStickerIds = decoStickers.map { it.id.toString() }
            customStickerUsageRepository.deleteDecoStickerUsages(allDecoStickerIds)
        }.onFailure { Logger2.error(it, "Failed to clean history of disappeared deco sticker") }
    }

    private fun hasStickerType(decoSticker: DecoSticker, stickerType: StickerType): Boolean =
        decoSticker.stickerTypes.contains(stickerType)

    override suspend fun getDecoStickersByCategory(stickerType: StickerType?): Map<DecoStickerCategory, List<DecoSticker>> {
        var errorOccurred = false

        val decoStickerCategoryList = runCatching {
            decoStickerRepository.getDecoStickerCategories()
        }.getOrElse {
            // With no categories, nothing else is fetched and cleanup never runs.
            return emptyMap()
        }

        val allDecoStickerListMap = mutableMapOf<DecoStickerCategory, List<DecoSticker>>()
        val filteredDecoStickerListMap = mutableMapOf<DecoStickerCategory, List<DecoSticker>>()
        decoStickerCategoryList.forEach { category ->
            runCatching {
                decoStickerRepository.getDecoStickers(category)
            }.onSuccess {
                // The unfiltered list is kept apart, so cleanup also sees stickers hidden by the
                // type filter.
                allDecoStickerListMap[category] = it

                // A null stickerType keeps the whole list; with type X, stickers [A(X), B(Y)]
                // become [A].
                val filteredDecoStickerList = stickerType?.let { type ->
                    it.filter { decoSticker -> hasStickerType(decoSticker, type) }
                } ?: it
                filteredDecoStickerListMap[category] = filteredDecoStickerList
            }.onFailure {
                // A failed category keeps its key with an empty list.
                filteredDecoStickerListMap[category] = emptyList()
                errorOccurred = true
            }
        }

        // Usage history is cleaned only when every category was loaded.
        if (!errorOccurred) cleanDeprecatedDecoStickerUsages(allDecoStickerListMap)
        // The keys follow the repository's category order, because mutableMapOf keeps insertion
        // order.
        return filteredDecoStickerListMap
    }
}
