package com.linecorp.caldanor.edittools

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.camera.FeatureFlags
import androidx.lifecycle.ViewModelProvider
import app.editor.flow.TextEditPresenter
import app.element.image.TextElementView
import app.imagesource.FontSource
import app.imagesource.TextAlignment
import app.imagesource.TextElementLayer
import editor.font.EditorFontViewModel
import editor.font2.ColorTarget
import fontdownload.DownloadState
import fontdownload.FontListState
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.edittools.TextToolsSupport.member
import com.linecorp.caldanor.edittools.TextToolsSupport.views
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R.string as EditorStrings
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The text tool: typed text checked, added to the project and styled. */
@RunWith(RobolectricTestRunner::class)
class TextToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() {
        FeatureFlags.primaryFlag = false
        TestCaldaNorApp.backend.state.reset()
    }

    private val fontBytes = ByteArray(64) { it.toByte() }

    @Test
    fun aBadWordIsRefusedWithItsMessageAndGoodTextIsAddedAndStyled() {
        val state = TestCaldaNorApp.backend.state
        state.putFile("fonts/1.ttf", fontBytes)
        state.fonts += state.obj("""{"id":1,"name":"Round","size":64,"sortOrder":1,"provider":[],
            "dataUrl":"${TestCaldaNorApp.backend.fileUrl("fonts/1.ttf")}","previewUrl":"${TestCaldaNorApp.backend.fileUrl("fonts/1.ttf")}"}""")
        app.awaitBadWordDownload()
        File(app.cacheDir, "bad_words_list_cache.txt").writeText("darn\n")
        app.component.generalDataManager.loadBadWords()
        TextToolsSupport.openEditor(compose, media).use { editor ->
            compose.onNodeWithText(app.getString(EditorStrings.textLabel)).performClick()
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("oh darn")
            val done = { compose.onNodeWithText(app.getString(EditorStrings.textButtonLabel)).performClick() }
            done()
            compose.onNodeWithText(app.getString(EditorStrings.badWordError)).assertExists()
            assertEquals(emptyList<TextElementView>(), editor.views(TextElementView::class.java))

            field.performTextClearance()
            field.performTextInput("Hello")
            done()
            waitUntil { editor.views(TextElementView::class.java).map { it.text } == listOf("Hello") }

            // Styled as the text sheet's tabs style it, through the editor's text handler.
            val element = editor.views(TextElementView::class.java).single()
            val text = TextEditPresenter(editor.member("editorProjectController"), editor.member("getProjectBaseType"), editor.member("getEditorViewModel")) {}
            lateinit var fonts: EditorFontViewModel
            editor.onActivity { fonts = ViewModelProvider(it)[EditorFontViewModel::class.java] }
            fonts.loadAvailableFontList()
            val fontItems = { (fonts.state.value as? FontListState.Success)?.downloadFontUiStateList.orEmpty() }
            waitUntil { fontItems().size == 1 }
            fonts.downloadFont(fontItems().single().font)
            waitUntil { fontItems().single().downloadState == DownloadState.Completed }
            val fontPath = app.component.fontStorage.getFontPath(1)
            assertArrayEquals(fontBytes, File(fontPath).readBytes())
            text.setFontOption(element.id, fonts.createFontOption(fontItems().single().font))
            text.setBorderColor(element.id, ColorTarget.Text, 0xFFFF0000)
            text.setBorderWidth(element.id, 6f)
            text.setBorderColor(element.id, ColorTarget.Border, 0xFF0000FF)
            text.setTextAlignment(element.id, TextAlignment.Center)

            val layer = element.currentLayer as TextElementLayer
            assertEquals(FontSource.DownloadedFontSource(1, "Round", fontPath), layer.fontSource)
            assertEquals(listOf("#ffff0000", "#ff0000ff"), listOf(layer.textColor, layer.textBorderColor))
            assertEquals(6f, layer.textBorderWidthPx)
            assertEquals(TextAlignment.Center, layer.textAlignment)
        }
    }
}
