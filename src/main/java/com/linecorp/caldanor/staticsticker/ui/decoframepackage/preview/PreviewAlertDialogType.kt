/*
 * Describes which dialog to show as three string resource ids, for the title, body and button.
 * Both subclasses have the same shape, so callers can tell them apart only by their type, for
 * example in a when branch.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.annotation.StringRes

sealed class PreviewAlertDialogType {
    abstract val titleRes: Int
    abstract val bodyRes: Int
    abstract val okButtonRes: Int

    data class InsufficientStorage(
        @param:StringRes override val titleRes: Int,
        @param:StringRes override val bodyRes: Int,
        @param:StringRes override val okButtonRes: Int,
    ) : PreviewAlertDialogType()

    data class GeneralError(
        @param:StringRes override val titleRes: Int,
        @param:StringRes override val bodyRes: Int,
        @param:StringRes override val okButtonRes: Int,
    ) : PreviewAlertDialogType()
}
