/*
 * Creates the deco sticker source by passing the deco sticker repository and the custom sticker
 * usage repository to DecoStickerListsUseCaseFactory as named arguments, so the two cannot be
 * swapped.
 */
package app.di

import app.sticker.usecase.DecoStickerListsUseCaseFactory
import app.sticker.usecase.DecoStickerSource
import app.caldanor.repository.CustomStickerUsageRepository
import app.caldanor.repository.DecoStickerRepository

class StickerUseCaseModule {

    fun provideDecoStickerSource(
        decoStickerRepository: DecoStickerRepository,
        customStickerUsageRepository: CustomStickerUsageRepository
    ): DecoStickerSource {
        return DecoStickerListsUseCaseFactory.create(
            decoStickerRepository = decoStickerRepository,
            customStickerUsageRepository = customStickerUsageRepository
        )
    }
}
