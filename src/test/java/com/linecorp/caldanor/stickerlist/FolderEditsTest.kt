/*
 * Checks the folder screen's edit actions under the long-screen qualifier: reordering stickers,
 * choosing the main sticker, and deleting the whole folder. Each test creates a folder with
 * stickers, opens the screen, works through editMenu or the main image, then polls the repository
 * until the change is stored. Menu items are found by their string resources, so the tests follow
 * the app's current wording.
 */
package com.linecorp.caldanor.stickerlist

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.storedFolderNames
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.button
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickersOf
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.R as AppR

/** The folder's edit menu (a phone: a bottom sheet) and its main image: order, main sticker, deletion. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class FolderEditsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    /**
     * Taps Edit, then the item with the given string resource id; the second lookup only succeeds
     * once the first tap has opened the menu.
     */
    private fun editMenu(item: Int) {
        compose.onNode(button(app.getString(AppR.string.edit))).performClick()
        compose.onNode(button(app.getString(item))).performClick()
    }

    @Test
    fun reorderTheStickers() {
        val folder = createFolder("Cats")
        // The two stickers are destructured in the order they were added, which is the folder's
        // starting order.
        val (first, second) = List(2) { addSticker(folder) }
        FolderScreen.open(compose, "Cats").use {
            editMenu(AppR.string.change_sticker_order)
            compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("sticker_order_1")).fetchSemanticsNodes().isNotEmpty() }
            // Pick the second sticker up and put it down first.
            compose.onNodeWithTag("sticker_order_1").performClick()
            // Tapping slot 1 and then slot 0 moves the second sticker to the front, so the stored
            // order should become second, first.
            compose.onNodeWithTag("sticker_order_0").performClick()
            compose.onNode(button(app.getString(AppR.string.edit_sticker_order_button))).performClick()
            // Polls until the stored ids read [second.id, first.id], since the new order is saved
            // asynchronously.
            waitUntil { stickersOf(folder).map { it.id } == listOf(second.id, first.id) }
        }
    }

    @Test
    fun chooseTheMainSticker() {
        val folder = createFolder("Cats")
        val stickers = List(2) { addSticker(folder) }
        FolderScreen.open(compose, "Cats").use {
            // The main image: the scrolling page's only tappable picture outside the grid.
            val page = hasScrollAction() and !hasScrollToIndexAction()
            // A clickable node without text, which leaves out labelled buttons.
            val picture = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            compose.onNode(picture and hasAnyAncestor(page) and !hasAnyAncestor(hasScrollToIndexAction())).performClick()
            // The chooser's grid of stickers.
            val choices = picture and hasAnyAncestor(hasScrollToIndexAction()) and !hasAnyAncestor(page)
            // The chooser's choices sit under a scroll-to-index container and not under the page;
            // exactly two are expected, one per sticker.
            compose.waitUntil(30_000) { compose.onAllNodes(choices).fetchSemanticsNodes().size == 2 }
            // The second choice is picked, so the stored main sticker should become stickers[1].
            compose.onAllNodes(choices)[1].performClick()
            compose.onNode(button(app.getString(AppR.string.textButtonLabel))).performClick()
            // mainStickerImage is null until a main sticker is stored, so the safe call keeps the
            // poll going until the ids match.
            waitUntil {
                onMain { app.component.lanviLioRepository.getLanviLio(folder.id).await() }.mainStickerImage?.id == stickers[1].id
            }
        }
    }

    @Test
    fun deleteTheWholeFolder() {
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            editMenu(AppR.string.delete_sticker_group)
            // The delete confirmation must be shown before its delete button is tapped.
            compose.onNode(hasText(app.getString(AppR.string.lanviLioDeleteTitle))).assertExists()
            compose.onNode(button(app.getString(AppR.string.delete))).performClick()
            waitUntil { "Cats" !in storedFolderNames() }
            // The folder's stickers are gone along with its name.
            assertTrue(stickersOf(folder).isEmpty())
            // onActivity runs its block and returns nothing useful, so isFinishing is read out
            // through a local var and returned as the poll result.
            var finishing = false
            waitUntil { screen.scenario.onActivity { finishing = it.isFinishing }; finishing }
        }
        // Checked after use closed the screen: this test made only one folder, so no names remain.
        assertEquals(emptyList<String>(), storedFolderNames())
    }
}
