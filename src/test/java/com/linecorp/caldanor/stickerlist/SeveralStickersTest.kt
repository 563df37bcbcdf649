/*
 * Checks the multi-select mode of the folder screen: picking several stickers, then saving,
 * sharing, moving or deleting them through the bottom bar. pick opens the folder, enters selection
 * through the edit menu, taps the first stickers by their select_sticker tags, and returns the
 * open screen for the caller to close with use. The bar's icons carry no text, so barButton finds
 * them by role and on-screen position and pins the chosen one by its semantics node id.
 */
package com.linecorp.caldanor.stickerlist

import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.storedFolderNames
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.button
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickersOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import app.R as AppR

/** Several stickers picked together (a phone: the edit actions come in a bottom sheet, the bar holds icons). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class SeveralStickersTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    /** Opens the folder, then "Edit" > "Select stickers", and picks the first [count] stickers. */
    private fun pick(folder: LanviLio, count: Int): FolderScreen {
        // The screen is returned still open; the caller owns it and closes it, as each test does
        // with use.
        val screen = FolderScreen.open(compose, folder.name)
        compose.onNode(button(app.getString(AppR.string.edit))).performClick()
        compose.onNode(button(app.getString(AppR.string.select_multiple_stickers))).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("select_sticker_0")).fetchSemanticsNodes().isNotEmpty() }
        repeat(count) { compose.onNodeWithTag("select_sticker_$it").performClick() }
        return screen
    }

    /** The bottom bar's icon buttons, left to right: save or share, duplicate, move, delete. */
    private fun barButton(index: Int): SemanticsNodeInteraction {
        // Buttons without text are the icons; keeping those whose top lies below 400 in root
        // coordinates leaves the bottom bar's, and sorting by left edge gives their left-to-right
        // order.
        val icons = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().filter { it.boundsInRoot.top > 400f }.sortedBy { it.boundsInRoot.left }
        // The node id is captured once so the matcher names exactly that node; an index past the
        // icons found throws.
        val id = icons[index].id
        return compose.onNode(SemanticsMatcher("bar button $index") { it.id == id })
    }

    @Test
    fun saveAndShareSeveralStickers() {
        val folder = createFolder("Cats")
        repeat(3) { addSticker(folder) }
        // Registers plenty of free space for the external files directory so the save finds room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null)!!.absolutePath, 1_000_000, 1_000_000, 1_000_000)
        pick(folder, 2).use { screen ->
            barButton(0).performClick()
            compose.onNode(button(app.getString(AppR.string.sticker_save))).performClick()
            val resolver = shadowOf(app.contentResolver)
            // Counts inserts into the primary external images collection; two stickers were
            // picked, so exactly two are expected.
            waitUntil { resolver.insertStatements.count { it.uri.toString().startsWith(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()) } == 2 }

            barButton(0).performClick()
            compose.onNode(button(app.getString(AppR.string.sticker_share))).performClick()
            val chooser = screen.nextStarted()!!
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
            // ACTION_SEND_MULTIPLE carries one stream per picked sticker, two here.
            assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!.size)
        }
    }

    @Test
    fun moveSeveralStickersToANewFolderAndDeleteSeveral() {
        val folder = createFolder("Cats")
        // Four stickers, two picked each time: moving two leaves two, and deleting those two
        // empties the folder.
        repeat(4) { addSticker(folder) }
        pick(folder, 2).use {
            // Bar button 2 is move; choosing the new-folder option puts the picked stickers into a
            // second folder.
            barButton(2).performClick()
            compose.onNodeWithText(app.getString(AppR.string.move_sticker_new_group)).performClick()
            // Two stickers left and two stored folder names show the move made a new folder and
            // took the picked two.
            waitUntil { stickersOf(folder).size == 2 && storedFolderNames().size == 2 }
        }
        // A fresh screen starts selection again, so the first two of the remaining stickers are
        // picked.
        pick(folder, 2).use {
            // Bar button 3 is delete, then confirmed with the dialog's delete button.
            barButton(3).performClick()
            compose.onNode(button(app.getString(AppR.string.delete))).performClick()
            waitUntil { stickersOf(folder).isEmpty() }
        }
    }
}
