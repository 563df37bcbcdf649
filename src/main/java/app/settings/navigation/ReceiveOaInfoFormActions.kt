/*
 * Declares the callbacks that a form for receiving official account info sends upward: one per
 * edited text field or option choice, each carrying the new value, plus back navigation and URL
 * clicks.
 */
package app.settings.navigation

import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption

interface ReceiveOaInfoFormActions {
    fun onResidenceCodeChange(residenceCode: String)
    fun onNameChange(initialName: String)
    fun onEmailChange(initialEmail: String)
    fun onOptionChange(receiveOfficialAccountInfoOption: ReceiveOfficialAccountInfoOption)
    fun onDisplayNameChange(initialName: String)
    fun onUrlClick(url: String)
    fun onStaffNameChange(initialStaffName: String)
    fun onBack()
    fun onFirstNameChange(initialFirstName: String)
    fun onStickerShopUrlChange(stickerShopUrl: String)
    fun onLastNameChange(initialLastName: String)
}
