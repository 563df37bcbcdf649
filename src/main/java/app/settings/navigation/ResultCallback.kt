/*
 * Receives a result text with an optional code, or a back signal.
 */
package app.settings.navigation

interface ResultCallback {
    fun onResult(resultText: String, resultCode: String?)
    fun onBack()
}
