/*
 * Callbacks for opening the terms of use, privacy policy and license notice.
 */
package app.settings.navigation

interface NavigationListener {
    fun showTermsOfUse()
    fun showPrivacyPolicy()
    fun showLicenseNotice()
}
