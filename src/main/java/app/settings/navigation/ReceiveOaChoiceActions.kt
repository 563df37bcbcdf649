/*
 * Callbacks from the official account info choice screen, for going back or returning the chosen
 * option with the caller's result code.
 */
package app.settings.navigation

import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption

interface ReceiveOaChoiceActions {
    fun navigateBack()
    fun onItemSelected(
        selectedItem: DisplayableItem<ReceiveOfficialAccountInfoOption>,
        resultCode: String?
    )
}
