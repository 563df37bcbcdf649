/*
 * Builds a DecoStickerSource backed by DecoStickerListsUseCaseImpl and passes both repositories to
 * it unchanged.
 */
package app.sticker.usecase

import app.caldanor.repository.CustomStickerUsageRepository
import app.caldanor.repository.DecoStickerRepository

object DecoStickerListsUseCaseFactory {
    fun create(
        decoStickerRepository: DecoStickerRepository,
        customStickerUsageRepository: CustomStickerUsageRepository
    )
        : DecoStickerSource = DecoStickerListsUseCaseImpl(decoStickerRepository, customStickerUsageRepository)
}
