package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.network.request.StickerImageBody
import kotlinx.coroutines.channels.ProducerScope
import logger.Logger2

// Uploads a single sticker image and emits Unit once it has been stored.
internal suspend fun PackagingViewModel.putStickerTask(
    stickerImageBody: StickerImageBody,
    producerScope: ProducerScope<Unit>,
    stickerId: Long
) {
    Logger2.log("put sticker ${stickerImageBody.typeString}, location: ${stickerImageBody.imageUrl} to remote")
    putSticker(stickerId, stickerImageBody)
    // Sent only after putSticker returns, so each successful image yields one Unit; a thrown
    // upload sends nothing.
    producerScope.send(Unit)
}
