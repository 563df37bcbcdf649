/*
 * Checks the action sheet a tapped sticker opens under the long-screen qualifier: duplicating,
 * deleting, saving, sharing, moving, previewing and editing one sticker, and what saving a new
 * image does to the project file. Each test makes a folder with a sticker, opens the screen and
 * calls sheetAction with a string resource. It then checks stickersOf, the content resolver's
 * recorded inserts, or the intent the screen started next.
 */
package com.linecorp.caldanor.stickerlist

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.button
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickerCells
import com.linecorp.caldanor.stickerlist.StickerFolder.stickersOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import kotlinx.coroutines.rx3.await
import app.R as AppR

/** The sticker action sheet: a tap on a sticker offers its actions (a phone, so a bottom sheet). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class StickerActionsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    @Test
    fun duplicateAndDeleteASticker() {
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            screen.sheetAction(AppR.string.copy)
            // Copy adds a second sticker to the stored folder.
            waitUntil { stickersOf(folder).size == 2 }
            // Two stickers give three cells, so stickerCells matches one more cell than there are
            // stickers.
            compose.waitUntil(30_000) { compose.onAllNodes(stickerCells).fetchSemanticsNodes().size == 3 }

            screen.sheetAction(AppR.string.delete)
            // Delete asks first: the default dialog title must be shown before the delete button
            // is tapped.
            compose.onNodeWithText(app.getString(AppR.string.dialog_title_default)).assertExists()
            compose.onNode(button(app.getString(AppR.string.delete))).performClick()
            waitUntil { stickersOf(folder).size == 1 }
            // One sticker, two cells, the same one-extra-cell count seen after the copy.
            compose.waitUntil(30_000) { compose.onAllNodes(stickerCells).fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun saveToThePicturesAndShareThroughTheFileProvider() {
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            // Room on the device for the picture.
            ShadowStatFs.registerStats(app.getExternalFilesDir(null)!!.absolutePath, 1_000_000, 1_000_000, 1_000_000)
            // Save writes into the primary external images collection; the wait ends once any
            // insert there is recorded, then the success message must appear.
            screen.sheetAction(AppR.string.save)
            val resolver = shadowOf(app.contentResolver)
            waitUntil { resolver.insertStatements.any { it.uri.toString().startsWith(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()) } }
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(app.getString(AppR.string.saveSuccess))).fetchSemanticsNodes().isNotEmpty() }

            screen.sheetAction(AppR.string.share)
            // Share starts a chooser whose EXTRA_INTENT is the send intent checked below.
            val chooser = screen.nextStarted()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("image/png", send.type)
            val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The PNG is shared through the app's file provider authority rather than as a raw
            // file path.
            assertEquals("com.linecorp.caldanor.fileprovider", stream.authority)
        }
    }

    @Test
    fun moveAStickerToAnotherFolder() {
        // Dogs is created first so it exists as a destination when the Cats screen lists folders
        // to move to.
        val dogs = createFolder("Dogs")
        val cats = createFolder("Cats")
        addSticker(cats)
        FolderScreen.open(compose, "Cats").use { screen ->
            screen.sheetAction(AppR.string.move)
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Dogs", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Dogs", substring = true).performClick()
            compose.onNode(button(app.getString(AppR.string.move_button))).performClick()

            // Both folders are polled together: one sticker in Dogs and none left in Cats.
            waitUntil { stickersOf(dogs).size == 1 && stickersOf(cats).isEmpty() }
            // The next intent started carries the destination folder as its lanviLio extra, so its
            // id must be the Dogs id.
            val reopened = screen.nextStarted()!!
            assertEquals(dogs.id, reopened.getParcelableExtra("lanviLio", com.linecorp.caldanor.model.LanviLio::class.java)!!.id)
        }
    }

    @Test
    fun previewInTheChatSimulatorAndEditInTheEditor() {
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            screen.sheetAction(AppR.string.lineSimulator)
            // The chat simulator is recognised by a Hello text in it.
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Hello")).fetchSemanticsNodes().isNotEmpty() }
            // Back goes through the activity's dispatcher, which runs the same callbacks as the
            // system back, and must return to the sticker grid.
            screen.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(30_000) { compose.onAllNodes(stickerCells).fetchSemanticsNodes().isNotEmpty() }

            screen.sheetAction(AppR.string.edit)
            val editor = screen.nextStarted()!!
            assertEquals("com.linecorp.caldanor.activity.EditImageActivity", editor.component!!.className)
            // The seldaNex extra is cast to SeldaNex.Editing; any other subtype makes the cast
            // throw and fails the test.
            val editing = editor.getParcelableExtra("seldaNex", SeldaNex::class.java) as SeldaNex.Editing
            // single also checks that the folder still holds exactly one sticker.
            assertEquals(stickersOf(folder).single().id, editing.stickerImage.id)
        }
    }

    /** An edit that saves a new image over a sticker keeps the sticker's project file, which it still names. */
    @Test
    fun aNewImageKeepsTheStickersProjectFile() {
        val folder = createFolder("Cats")
        // The project file holds an empty JSON object; only its existence is checked at the end.
        val project = File(app.filesDir, "test-stickers/project.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        val repository = app.component.stickerImageRepository
        // Two stickers are added only for their image URLs: the first becomes the sticker's image,
        // the second the image saved over it.
        val (image, edited) = addSticker(folder).imageUrl to addSticker(folder, Color.BLUE).imageUrl
        // A third sticker is created from the first image and names the project file.
        val sticker = onMain { repository.createStickerImage(folder, image, project.path).await() }
        // copy changes only imageUrl, so the saved sticker still names the project file.
        onMain { repository.saveStickerImage(sticker.copy(imageUrl = edited)).await() }
        assertTrue(project.exists())
    }
}
