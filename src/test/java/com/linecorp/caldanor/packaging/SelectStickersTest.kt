package com.linecorp.caldanor.packaging

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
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

/** The package's stickers are picked among the folder's, at most its size, then its main image. */
@RunWith(RobolectricTestRunner::class)
class SelectStickersTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    @Test
    fun pickTheStickersAndTheMainImage() {
        Packaging.prepareBackend()
        Packaging.folderWithStickers("Cats", 9)
        PackagingScreen.open(compose, "Cats", 8).use { screen ->
            screen.waitFor(hasTestTag("select_sticker_8"))
            // Nine taps: the ninth is refused, the package holds eight.
            (0..8).forEach { compose.onNodeWithTag("select_sticker_$it").performClick() }
            // The header reads "8 / 8": picked, then the package's size.
            assertEquals(2, compose.onAllNodesWithText("8").fetchSemanticsNodes().size)
            screen.tap(app.getString(AppR.string.LINEWCP_13274))

            waitUntil { screen.viewModel.stickerImageList.size == 8 }
            val picked = screen.viewModel.stickerImageList
            screen.waitForText(app.getString(AppR.string.select_package_main_sticker_title))
            val mainCells = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())
            screen.waitFor(mainCells)
            // The main image grid is the last of the grids on screen, one cell a picked sticker.
            val cells = compose.onAllNodes(mainCells)
            cells[cells.fetchSemanticsNodes().size - 8 + 2].performClick()
            screen.tap(app.getString(AppR.string.next))

            waitUntil { screen.viewModel.stickerPackage.value!!.imageUrl == picked[2].imageUrl }
            screen.waitForText(app.getString(AppR.string.package_detail_title_label))
            assertEquals((0..7).map { it.toLong() }, picked.map { it.id - picked.first().id })
        }
    }
}
