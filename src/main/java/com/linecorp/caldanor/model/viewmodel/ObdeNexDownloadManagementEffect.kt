/*
 * Sealed set of effects whose only member, DeletionFailed, reports a failed deletion.
 */
package com.linecorp.caldanor.model.viewmodel

sealed interface ObdeNexDownloadManagementEffect {
    object DeletionFailed : ObdeNexDownloadManagementEffect
}
