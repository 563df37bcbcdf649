/*
 * Three-way status of a base media source: present, absent, or unknown with an editable flag.
 */
package com.linecorp.caldanor.model

/**
 * Internal: StickerProjectConditionValidator reads these states.
 */
internal sealed interface BaseMediaSourceStatus {
    data class Unknown(val projectEditable: Boolean) : BaseMediaSourceStatus
    object Exist : BaseMediaSourceStatus
    object NotExist : BaseMediaSourceStatus
}
