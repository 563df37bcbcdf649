/*
 * Sticker generator effects: show loading, show a failure message by string resource id, or
 * deliver the created StickerImage list.
 */
package com.linecorp.caldanor.model

sealed class AvatarStickerGeneratorUiEffect {
    object SHOW_LOADING_VIEW : AvatarStickerGeneratorUiEffect()
    data class SHOW_GENERATION_FAILED_VIEW(val errorMessageStringResId: Int) : AvatarStickerGeneratorUiEffect()
    data class DO_GENERATION_SUCCEED_ACTION(val createdStickerImageList: List<StickerImage>) : AvatarStickerGeneratorUiEffect()
}
