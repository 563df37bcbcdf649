package app.camera

import androidx.fragment.app.DialogFragment
import com.linecorp.caldanor.model.StickerType

interface DebugToolActions {

    /**
     * getAccessToken returns without suspending; loadDeviceToken suspends and must be called from
     * a coroutine.
     */
    fun getAccessToken(): String

    suspend fun loadDeviceToken(): String

    fun setEditMode(inEditMode: Boolean)

    fun resetTutorials(type: StickerEditorMode)

    fun triggerLocalPush()

    fun discardChanges()

    fun showLoading()

    fun hideLoading()

    fun showDialog(dialogFragment: DialogFragment, tag: String?)

    fun showMessage(text: String)

    fun showExitDialog()

    fun setStickerType(stickerType: StickerType)

    fun saveSticker()

    fun publishSticker()

    fun clearSelection()

    fun launchActivity()

    fun padImagesToLimit()

    fun showApngEncoderTestActivity()

    fun setImportProject(importProject: Boolean)

    fun setPackageHasRevenueShare(packageHasRevenueShare: Boolean)
}
