/*
 * Opens a picked photo in the editor, swaps its content for a partly transparent image, and
 * presses next to reach the sticker result screen. The result intent names the written sticker
 * image, the project file and the folder. Saving there through its confirm dialog returns to the
 * main page for that folder. The folder's repository then holds one sticker whose files are not
 * empty.
 */
package com.linecorp.caldanor.editor

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.StaticStickerSimulatorActivity
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.model.SeldaNex
import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import app.R as AppR
import editor.ui.R.string as EditorStrings
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * "Next" in the editor turns the project into a static sticker and opens the sticker's result,
 * where saving puts the sticker into its folder and returns to the folder.
 */
@RunWith(RobolectricTestRunner::class)
class EditorExportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun nextWritesTheStickerAndSavingPutsItIntoTheFolder() {
        // pickPhotoForEditor turns the project editor flag on; the reset after each test turns it
        // off again.
        val (photo, intent) = compose.pickPhotoForEditor(media)
        // A photo with a transparent part, as a sticker must have.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(triangle()) }
        // loadedBase waits until the base photo has a bitmap, so next acts on a loaded project,
        // and the result intent is kept for use after the editor closes.
        val result = ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            compose.onNodeWithText(app.getString(EditorStrings.save)).performClick()
            // The string named save is the next button; pressing it starts the result screen.
            nextStarted(StaticStickerSimulatorActivity::class.java.name).also {
                // Back from the result without saving, "next" is there to use again.
                compose.waitForIdle()
                compose.onNodeWithText(app.getString(EditorStrings.save)).assertIsEnabled()
            }
        }
        assertTrue(File(result.getStringExtra("resultStickerImageFilePath")!!).length() > 0)
        assertTrue(File(result.getStringExtra("staticStickerProjectOutputFilePath")!!).readText().isNotEmpty())

        val folder = result.getParcelableExtra("seldaNex", SeldaNex::class.java)!!.lanviLio
        ActivityScenario.launch<StaticStickerSimulatorActivity>(result).use {
            compose.onNodeWithText("Save").performClick()
            compose.onNodeWithText(app.getString(AppR.string.confirm_saving_title)).assertExists()
            // Once the dialog is up, two nodes read Save; the one inside the dialog confirms.
            compose.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performClick()
            val home = nextStarted("com.linecorp.caldanor.activity.MainPageActivity")
            // The main page is asked to redirect to the sticker's folder; -1 would mean the extra
            // is absent.
            assertEquals(folder.id, home.getLongExtra("redirectingLanviLioId", -1))
        }
        // single() also asserts that the folder holds exactly one sticker.
        val sticker = onMain { app.component.stickerImageRepository.suspendGetAllStickerImages(folder.id) }.single()
        assertTrue(File(sticker.imageUrl).length() > 0)
        assertTrue(File(sticker.projectUrl).readText().isNotEmpty())
    }

    private fun triangle(): ByteArray = ByteArrayOutputStream().also { out ->
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        // Pixel (x, y) is red when x <= y, so the lower left half is opaque and the rest
        // transparent. Row 0 has one red pixel, and row 63 has all 64.
        for (y in 0 until 64) for (x in 0..y) bitmap.setPixel(x, y, Color.RED)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    }.toByteArray()
}
