/*
 * Holds one-off effects; the only case reports a failed deletion.
 */
package com.linecorp.caldanor.model.viewmodel

sealed interface FontDownloadManagementEffect {
    object DeletionFailed: FontDownloadManagementEffect
}
