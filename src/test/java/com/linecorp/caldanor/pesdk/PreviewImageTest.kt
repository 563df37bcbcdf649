/*
 * Launches the preview activity on a sticker image file made for a folder and drives its save flow
 * through Compose. In the first test a 16-pixel red image is saved, and the main page is started
 * for that folder. In the second a file holding text instead of an image never reaches the confirm
 * dialog. In the third a 640-pixel image with one red pixel still reaches it. Backend state is
 * reset after each test.
 */
package com.linecorp.caldanor.pesdk

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.R
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.PreviewImageActivity
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitUntil
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.stickerlist.StickerFolder
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older preview: confirming the save puts the sticker image into its folder and opens the folder's list. */
@RunWith(RobolectricTestRunner::class)
class PreviewImageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /** The preview of the sticker image [file], made for [folder] from the gallery. */
    private fun previewOf(folder: LanviLio, file: File) = Intent(app, PreviewImageActivity::class.java)
        .putExtra("seldaNex", SeldaNex.Creating(folder, SeldaNex.Creating.From.Gallery, Uri.fromFile(file), null))
        .putExtra("resultStickerImageFilePath", file.path)

    @Test
    fun confirmingSavesTheStickerIntoTheFolder() {
        HomePage.logIn()
        val folder = createFolder("Preview")
        val file = File(app.cacheDir, "result.png")
        file.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ActivityScenario.launch<PreviewImageActivity>(previewOf(folder, file)).use {
            compose.onNodeWithText(app.getString(R.string.save)).performClick()
            compose.onNodeWithText(app.getString(R.string.sticker_creation_list_dialog_btn_confirm_save)).performClick()
            // Saving runs asynchronously, so the test waits until the folder holds exactly one
            // sticker before it checks the started activity.
            waitUntil { StickerFolder.stickersOf(folder).size == 1 }
            // The main page must carry the folder's id as redirectingLanviLioId; a missing extra
            // gives the default 0 and fails the check.
            assertEquals(folder.id, nextStarted("com.linecorp.caldanor.activity.MainPageActivity").getLongExtra("redirectingLanviLioId", 0))
        }
    }

    @Test
    fun anUnreadableImageIsShownButNotSaved() {
        val folder = createFolder("Preview")
        val file = File(app.cacheDir, "broken.png").apply { writeText("not an image") }
        ActivityScenario.launch<PreviewImageActivity>(previewOf(folder, file)).use {
            compose.onNodeWithText(app.getString(R.string.save)).performClick()
            // Counting zero nodes checks that no confirm button exists at all after the save tap.
            compose.onAllNodesWithText(app.getString(R.string.sticker_creation_list_dialog_btn_confirm_save)).assertCountEquals(0)
        }
    }

    @Test
    fun aSmallDotOnALargeImageCanBeSaved() {
        HomePage.logIn()
        val folder = createFolder("Dot")
        val file = File(app.cacheDir, "dot.png")
        // A new ARGB bitmap starts fully transparent, so the only content is pixel (1, 1) in a 640
        // by 640 canvas.
        val bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).apply { setPixel(1, 1, Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ActivityScenario.launch<PreviewImageActivity>(previewOf(folder, file)).use {
            compose.onNodeWithText(app.getString(R.string.save)).performClick()
            // assertExists fails if the confirm button is missing, so the save is offered even
            // though the opaque area is a single pixel.
            compose.onNodeWithText(app.getString(R.string.sticker_creation_list_dialog_btn_confirm_save)).assertExists()
        }
    }
}
