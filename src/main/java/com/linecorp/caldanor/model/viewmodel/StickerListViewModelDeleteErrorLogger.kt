/*
 * Logs any failure from deleting a sticker group as an error, keeping the throwable.
 */
package com.linecorp.caldanor.model.viewmodel

import functional.ThrowingConsumer
import logging.Logger2

object StickerListViewModelDeleteErrorLogger : ThrowingConsumer<Throwable> {

    override fun accept(error: Throwable) {
        Logger2.error(error, "Failed to delete sticker group")
    }
}
