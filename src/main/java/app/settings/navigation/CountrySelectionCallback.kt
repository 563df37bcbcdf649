/*
 * Receives a country picker's outcome: the chosen residence country, or a back press.
 */
package app.settings.navigation

import com.linecorp.caldanor.model.ResidenceCountry

interface CountrySelectionCallback {
    fun onSelectionDone(country: ResidenceCountry)
    fun onBackPressed()
}
