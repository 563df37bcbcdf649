package com.linecorp.caldanor.model

/**
 * A sticker folder as the folder lists show it: the folder, and whether it was added in this
 * session and not yet opened (the list marks such folders as new).
 */
data class LanviLioUiModel(
    val value: LanviLio,
    val isNewlyAdded: Boolean = false,
)
