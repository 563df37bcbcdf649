/*
 * Drives the text tool end to end against the stub backend. A cached bad-word list refuses typed
 * text, accepted text becomes a text element, and the text sheet's tabs set font, colour, border
 * and alignment on that element's layer. The tabs are found once by position and reused, while
 * palette items are fetched again after each tab switch. The font must be downloaded into the
 * app's font storage before a tap applies it, so the test waits on the file and then taps again
 * until the layer shows the font.
 */
package com.linecorp.caldanor.edittools

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.element.image.TextElementView
import app.imagesource.FontSource
import app.imagesource.TextAlignment
import app.imagesource.TextElementLayer
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R.string as EditorStrings
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The text tool: typed text checked, added to the project and styled in the text sheet. */
@RunWith(RobolectricTestRunner::class)
class TextToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditor()

    /**
     * The values 0 through 63. The downloaded font file is compared with them byte for byte.
     */
    private val fontBytes = ByteArray(64) { it.toByte() }

    @Test
    fun aBadWordIsRefusedWithItsMessageAndGoodTextIsAddedAndStyled() {
        val state = TestCaldaNorApp.backend.state
        state.putFile("fonts/1.ttf", fontBytes)
        // The data and preview URLs both point at the one stored file. The name Round is the
        // content description its sheet item is found by.
        state.fonts += state.obj("""{"id":1,"name":"Round","size":64,"sortOrder":1,"provider":[],
            "dataUrl":"${TestCaldaNorApp.backend.fileUrl("fonts/1.ttf")}","previewUrl":"${TestCaldaNorApp.backend.fileUrl("fonts/1.ttf")}"}""")
        // The app's own bad-word download is awaited first. The cache is then written with one
        // word and loaded.
        app.awaitBadWordDownload()
        File(app.cacheDir, "bad_words_list_cache.txt").writeText("darn\n")
        app.component.generalDataManager.loadBadWords()
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(EditorStrings.textLabel)
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("oh darn")
            val done = { compose.onNodeWithText(app.getString(EditorStrings.textButtonLabel)).performClick() }
            done()
            compose.onNodeWithText(app.getString(EditorStrings.badWordError)).assertExists()
            // No text view exists yet, so the refused text added nothing to the project.
            assertNull(editor.view<TextElementView>())

            field.performTextClearance()
            field.performTextInput("Hello")
            done()
            waitUntil { editor.view<TextElementView>()?.text == "Hello" }
            val layer = { editor.view<TextElementView>()!!.currentLayer as TextElementLayer }

            // The text sheet: its close button, then the font, colour, border and alignment tabs.
            val tabs = compose.awaitToolSheetButtons(editor, 4)
            // The backend's font: a first tap downloads and keeps it, a second one applies it.
            val font = { compose.onNodeWithContentDescription("Round").performSemanticsAction(SemanticsActions.OnClick) }
            waitUntil { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Round")).fetchSemanticsNodes().isNotEmpty() }
            font()
            // This is the path where font id 1 is stored. The wait below passes only once that
            // file holds exactly fontBytes.
            val fontPath = app.component.fontStorage.getFontPath(1)
            waitUntil { File(fontPath).let { it.exists() && it.readBytes().contentEquals(fontBytes) } }
            // The list marks the font downloaded a moment after the file is written; a tap before that is not yet applied.
            waitUntil { font(); compose.waitForIdle(); layer().fontSource == FontSource.DownloadedFontSource(1, "Round", fontPath) }
            assertArrayEquals(fontBytes, File(fontPath).readBytes())

            // The colour tab's palette (after the wheel, white and black): red.
            compose.click(tabs[2])
            // Index 8 counts the close button and the four tabs as 0 to 4, then the wheel, white
            // and black as 5 to 7, so 8 is the first palette swatch.
            compose.click(compose.awaitToolSheetButtons(editor, 8)[8])
            // The border tab: red again, and a width.
            compose.click(tabs[3])
            compose.click(compose.awaitToolSheetButtons(editor, 8)[8])
            // Sets a width of 6 on the first slider. The check below expects it stored multiplied
            // by the display density, so with a density of 2 it reads 12 px.
            compose.onAllNodes(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
                .performSemanticsAction(SemanticsActions.SetProgress) { it(6f) }
            // The alignment tab: centred.
            compose.click(tabs[4])
            compose.onNodeWithText(app.getString(EditorStrings.alignCenter)).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()

            // Text and border colours are kept as lowercase ARGB hex strings, and both hold the
            // same swatch.
            assertEquals(listOf("#ffc9162b", "#ffc9162b"), listOf(layer().textColor, layer().textBorderColor))
            assertEquals(6f * app.resources.displayMetrics.density, layer().textBorderWidthPx)
            assertEquals(TextAlignment.Center, layer().textAlignment)
        }
    }
}
