/*
 * Declares what a debug tool screen can ask its host to do: handle tokens, reset tutorials, open
 * screens, show dialogs, and clear or fill stored data. The host implements each action.
 */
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

    fun openMyInformation(inEditMode: Boolean)

    /**
     * The enum value picks either every tutorial or a single group of them.
     */
    fun resetTutorials(type: TutorialResetType)

    fun triggerLocalPush()

    fun openSettings()

    fun openEditAuthorName()

    fun deleteAllDownloadedObdeNex()

    fun showDialog(dialogFragment: DialogFragment, tag: String?)

    fun copyToClipboard(text: String)

    fun deleteObdeNexUsage()

    fun openCustomGallery(stickerType: StickerType)

    fun invalidateAccessToken()

    fun deletePaddingImages()

    fun openFeatureFlagSettings()

    fun openAccountWithdrawal()

    fun padImagesToLimit()

    fun showApngEncoderTestActivity()

    fun openEditor(importProject: Boolean)

    fun openAfterSaleScreen(packageHasRevenueShare: Boolean)
}
