/*
 * Drives the package detail screen's sellable-area picker through Compose and checks the package
 * held by the screen's view model after each choice. The backend and a folder of eight stickers
 * are prepared before the screen opens. The shared state is reset after each test.
 */
package com.linecorp.caldanor.packaging

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/** Where the package is sold: countries of the areas, or every area. */
@RunWith(RobolectricTestRunner::class)
class SellableAreaTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    @Test
    fun chooseTheSellableCountriesThenEveryArea() {
        Packaging.prepareBackend()
        Packaging.folderWithStickers("Cats", 8)
        PackagingScreen.open(compose, "Cats", 8).use { screen ->
            screen.toDetails()
            // A lambda, so each call reads the latest package the view model publishes; the !!
            // fails the test if none is set yet.
            val pkg = { screen.viewModel.stickerPackage.value!! }
            // The seller's country starts chosen.
            assertEquals(listOf("JP"), pkg().areaCodes)

            screen.tap(app.getString(AppR.string.package_detail_sellable_area_label))
            screen.waitForText("Europe")
            screen.tap("Asia", substring = true)
            screen.tap("Taiwan")
            screen.tap("Europe")
            screen.tap("France")
            screen.tap(app.getString(AppR.string.select_sellable_area_done))
            // Waiting for three codes keeps the assertion from running before the picker's done
            // reaches the view model. The order is the seller's country followed by the countries
            // in tap order.
            waitUntil { pkg().areaCodes.size == 3 }
            assertEquals(listOf("JP", "TW", "FR"), pkg().areaCodes)
            assertEquals(0, pkg().allArea)

            screen.waitForDetails()
            screen.tap(app.getString(AppR.string.package_detail_sellable_area_label))
            screen.waitForText("Europe", substring = true)
            screen.tap(app.getString(AppR.string.sellable_area_all))
            screen.tap(app.getString(AppR.string.select_sellable_area_done))
            // allArea is an Int flag here: 0 after countries are picked, 1 once every area is
            // chosen.
            waitUntil { pkg().allArea == 1 }
        }
    }
}
