/*
 * Exercises the photo editor activity in two tests. The first goes through the brush, text,
 * filter, adjustment and sticker panels and checks the image handed to the simulator; the second
 * downloads a font and deletes it. Each test seeds the fake backend first. openEditor then logs
 * in, creates a folder, writes a plain white 40 by 40 PNG and launches the editor on it. The
 * views, click, type and layers helpers read the live view tree and the editor's layer list.
 * waitForBackend is the home package's wait, used where the editor loads from the backend. Backend
 * state is reset after each test.
 */
package com.linecorp.caldanor.pesdk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.R
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.pngBytes
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitUntil
import com.linecorp.caldanor.home.waitUntil as waitForBackend
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.model.CreatorsStudioFontConfig
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.viewmodel.StickerToolPanelViewModel
import fontdownload.FontListState
import java.io.File
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The older photo editor, opened as the cut-out hands a trimmed image on to it: the app's panels
 * edit the image, and "done" goes on to the simulator with the edited image.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoEditorTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every use reads TestCaldaNorApp.backend afresh.
     */
    private val backend get() = TestCaldaNorApp.backend

    @After
    fun reset() = backend.state.reset()

    private fun openEditor(): ActivityScenario<Activity> {
        HomePage.logIn()
        val folder = createFolder("Photos")
        val image = File(app.cacheDir, "trimmed.png")
        // A plain white image, so the later pixel checks can tell the brush stroke, the tint and
        // the sticker apart from the background.
        image.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val imageUri = Uri.fromFile(image)
        // Launched by class name and typed as a plain Activity; activity() casts to
        // CustomPhotoEditorActivity when the editor's own members are needed.
        val intent = Intent().setClassName(app, "com.linecorp.caldanor.activity.CustomPhotoEditorActivity")
            .setData(imageUri)
            .putExtra("seldaNex", SeldaNex.Creating(folder, SeldaNex.Creating.From.Gallery, imageUri, null))
        // The idle gives the editor time to finish setting up before the first click.
        return ActivityScenario.launch<Activity>(intent).also { HomePage.idle(100) }
    }

    private fun ActivityScenario<Activity>.views(): List<View> {
        val found = ArrayList<View>()
        // Depth-first walk from the window's decor view that collects every view, hidden ones
        // included; callers filter by type, text, id or isShown.
        fun visit(view: View) { found += view; (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { visit(g.getChildAt(it)) } } }
        onActivity { visit(it.window.decorView) }
        return found
    }

    private fun ActivityScenario<Activity>.click(text: String) {
        // Matches exact text and isShown, so a hidden view with the same label is skipped; first()
        // throws if nothing matches. The idle after the click lets the panel change.
        views().first { it is TextView && it.text.toString() == text && it.isShown }.performClick()
        HomePage.idle(400)
    }

    private fun ActivityScenario<Activity>.accept() = click(app.getString(R.string.imgly_editor_accept))

    private fun ActivityScenario<Activity>.type(text: String) {
        // Takes the first EditText in the tree; setText runs on the main thread through
        // onActivity.
        val field = views().filterIsInstance<EditText>().first()
        onActivity { field.setText(text) }
    }

    private fun ActivityScenario<Activity>.activity(): CustomPhotoEditorActivity {
        var editor: Activity? = null
        onActivity { editor = it }
        // onActivity runs before it returns, so editor is set by the time it is cast.
        return editor as CustomPhotoEditorActivity
    }

    /**
     * Copied into a new list, so the test checks a snapshot rather than the editor's live list.
     */
    private fun ActivityScenario<Activity>.layers(): List<Any> = ArrayList(activity().stateHandler[LayerListSettings::class].layers)

    @Test
    fun theAppsPanelsEditTheImageAndDoneOpensTheSimulatorWithIt() {
        // The deco image is decoded, made mutable, painted solid blue and encoded back to PNG, so
        // the sticker is the only blue in the result.
        backend.state.putFile("deco/5.png", pngBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            .copy(Bitmap.Config.ARGB_8888, true).apply { eraseColor(Color.BLUE) }
            .let { b -> java.io.ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray() })
        // The list for category 1 names sticker 5 and points both its thumbnail and image at the
        // blue PNG.
        backend.state.putJsonFile("deco/1.json", """{"deco_sticker_list":[{"id":5,"thumbnail_url":"${backend.fileUrl("deco/5.png")}",
            "image_url":"${backend.fileUrl("deco/5.png")}","sticker_types":["static"]}]}""")
        backend.state.decoStickerCategories += backend.state.obj("""{"id":1,"icon_url":"${backend.fileUrl("deco/5.png")}",
            "sticker_list_url":"${backend.fileUrl("deco/1.json")}"}""")
        // The app's own download is awaited before the cache file is written; loadBadWords then
        // reads "darn" back from that file.
        app.awaitBadWordDownload()
        File(app.cacheDir, "bad_words_list_cache.txt").writeText("darn\n")
        app.component.generalDataManager.loadBadWords()

        openEditor().use { editor ->
            // Brush: a drag across the image's middle row.
            editor.click("brush")
            val image = editor.views().first { it.id == R.id.imgly_editor_image }
            // Down, move and up at 10%, 50% and 90% of the image view's width along its middle
            // row, so the later check of pixel (8, 20) falls on the stroke's row.
            editor.onActivity {
                val t = SystemClock.uptimeMillis()
                listOf(MotionEvent.ACTION_DOWN to 0.1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.9f).forEach { (action, x) ->
                    image.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * image.width, image.height / 2f, 0))
                }
            }
            editor.accept()

            // Text: a bad word and an emoji are refused by the panel's check, plain text is added.
            editor.click("text")
            editor.type("oh darn")
            editor.accept()
            // The error view is found once, and its text is read after each accept.
            val error = editor.views().first { it.id == R.id.errorField } as TextView
            assertEquals(app.getString(R.string.validation_error_prohibited_words), error.text.toString())
            // "hi " holds no bad word, so only the emoji rule can refuse this text.
            editor.type("hi \uD83D\uDE00")
            editor.accept()
            assertEquals(app.getString(R.string.submit_title_not_use_emoji), error.text.toString())
            editor.type("hi")
            editor.accept()
            // Waits until the layer list holds a text layer reading "hi", which shows that the
            // third try was accepted.
            waitUntil { editor.layers().any { it is TextLayerSettings && it.config.text == "hi" } }

            // Filter, then adjustment: brightness turned down.
            editor.click("filter")
            editor.click("Sepia")
            editor.accept()
            editor.click("adjustment")
            editor.click(app.getString(adjustment.ui.R.string.imgly_adjustment_brightness))
            val slider = editor.views().filterIsInstance<SeekSlider>().first()
            // The slider's value is set directly on the main thread rather than dragged; the
            // negative value lowers brightness.
            editor.onActivity { slider.value = -0.2f }
            editor.accept()

            // Sticker: the backend's deco sticker is placed on the image. Its categories load from the
            // backend as the editor opens, which takes a while under load (the wait is bounded at 30 s).
            waitForBackend { editor.activity().stickerToolPanelViewModel.uiStateFlow.value is StickerToolPanelViewModel.UiState.Ready }
            editor.click("sticker_selection")
            // The sticker is listed under its id, 5, as text; the wait holds until that label is
            // shown.
            waitUntil { editor.views().any { it is TextView && it.text.toString() == "5" && it.isShown } }
            editor.click("5")
            waitUntil { editor.layers().any { it is ImageStickerLayer } }
            editor.accept()

            // This second accept closes the editor itself, which starts the simulator.
            editor.accept()
            val result = nextStarted("com.linecorp.caldanor.activity.StaticStickerSimulatorActivity")
            assertTrue(result.getParcelableExtra<SeldaNex>("seldaNex") is SeldaNex.Creating)
            val edited = BitmapFactory.decodeFile(result.getStringExtra("resultStickerImageFilePath"))
            assertEquals(40, edited.width)
            // Pixel (8, 20) lies on the brush row; a red channel under 60 shows a dark stroke over
            // the white background.
            val stroke = edited.getPixel(8, 20)
            assertTrue(Color.red(stroke) < 60)
            val corner = edited.getPixel(1, 1)
            // The corner is away from the stroke and the sticker, so it shows the white after
            // sepia and darkening: red between 150 and 250, and blue below red.
            assertTrue(Color.red(corner) in 150..250 && Color.blue(corner) < Color.red(corner))
            // The centre is covered by the blue sticker; OR-ing in 0xFF000000 sets alpha to full,
            // so only the colour is compared.
            assertEquals(Color.BLUE, edited.getPixel(20, 20) or 0xFF000000.toInt())
        }
    }

    @Test
    fun aFontIsDownloadedInTheTextPanelAndRemovedAgain() {
        // 64 bytes counting up from 0, matching the size of 64 in the font entry; the saved file's
        // length is later checked against 64.
        backend.state.putFile("fonts/1.ttf", ByteArray(64) { it.toByte() })
        backend.state.fonts += backend.state.obj("""{"id":1,"name":"Round","size":64,"sortOrder":1,"provider":[],
            "dataUrl":"${backend.fileUrl("fonts/1.ttf")}","previewUrl":"${backend.fileUrl("fonts/1.ttf")}"}""")
        // Where the app stores font 1; the file's presence marks both the download and the delete.
        val fontFile = File(app.component.fontStorage.getFontPath(1))
        openEditor().use { editor ->
            val fonts = editor.activity().fontViewModel
            // True while the panel's list holds a downloaded font config with id 1.
            val panelHasFont = { fonts.fontConfigListFlow.value.orEmpty().any { it is CreatorsStudioFontConfig && it.font.id == 1L } }
            // The text panel's font tool, then its "+" opens the fonts that can be downloaded.
            editor.click("text_font")
            editor.click("+")
            waitForBackend { fonts.downloadFontsUiStateFlow.value is FontListState.Success }
            compose.onNodeWithText(app.getString(R.string.font_download)).performClick()
            // Both the file and the panel entry must appear, since each may update at a different
            // time.
            waitForBackend { fontFile.isFile && panelHasFont() }
            assertEquals(64, fontFile.length())
            compose.onNodeWithText(app.getString(R.string.font_download_management_delete)).performClick()
            // After the delete, both the file and the panel entry must be gone.
            waitUntil { !fontFile.exists() && !panelHasFont() }
        }
    }
}
