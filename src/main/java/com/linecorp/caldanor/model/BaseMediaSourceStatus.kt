package com.linecorp.caldanor.model

/**
 * Private, so only code in this file can use these states.
 */
private sealed interface BaseMediaSourceStatus {
    data class Unknown(val projectEditable: Boolean) : BaseMediaSourceStatus
    object Exist : BaseMediaSourceStatus
    object NotExist : BaseMediaSourceStatus
}
