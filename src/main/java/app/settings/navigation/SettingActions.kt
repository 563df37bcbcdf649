package app.settings.navigation

/**
 * What the settings screen's items do: each tap of [app.sticker.screen.SettingScreen] lands here.
 */
interface SettingActions {
    fun navigateBack()
    fun navigateToInformation(showNoInformationItemNotice: Boolean)
    fun navigateToEditAuthor()
    fun navigateToObdeNexDownloadManagement()
    fun navigateToFontDownloadManagement()
    fun navigateToAbout()
    fun navigateToWebCreateTutorial()
    fun navigateToWebSaleTutorial()
    fun navigateToWebReviewGuideLines()
    fun navigateToQAndA()
    fun onLogoutClick()
    fun confirmLogout()
    fun navigateToDebug()
}
