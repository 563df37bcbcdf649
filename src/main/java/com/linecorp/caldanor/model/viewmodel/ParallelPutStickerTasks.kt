package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.network.request.StickerImageBody
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

// Launches one upload per sticker image in the producer scope so they run in parallel.
private suspend fun PackagingViewModel.parallelPutStickerTasks(
    stickerImageBodyList: List<StickerImageBody>,
    stickerId: Long,
    producerScope: ProducerScope<Unit>
) {
    // Launches return at once, so this does not wait for uploads; an empty list sends nothing, and
    // one throwing upload cancels the producer scope.
    stickerImageBodyList.forEach { stickerImageBody ->
        producerScope.launch {
            putStickerTask(
                stickerImageBody = stickerImageBody,
                producerScope = producerScope,
                stickerId = stickerId
            )
        }
    }
}
