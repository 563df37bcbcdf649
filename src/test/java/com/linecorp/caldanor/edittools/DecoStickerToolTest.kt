package com.linecorp.caldanor.edittools

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import app.editor.project.ElementBoundingBoxView
import app.element.image.ImageElement
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.pngBytes
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Deco stickers in the editor: a sticker of the backend's category placed, listed as recent, and recoloured. */
@RunWith(RobolectricTestRunner::class)
class DecoStickerToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()
    private val backend = TestCaldaNorApp.backend

    @After
    fun reset() = resetEditor()

    @Test
    fun aStickerOfABackendCategoryIsPlacedListedAsRecentAndRecoloured() {
        val state = backend.state
        state.putFile("deco/5.png", pngBytes())
        state.putJsonFile("deco/1.json", """{"deco_sticker_list":[{"id":5,"thumbnail_url":"${backend.fileUrl("deco/5.png")}",
            "image_url":"${backend.fileUrl("deco/5.png")}","sticker_types":["static"]}]}""")
        state.decoStickerCategories += state.obj("""{"id":1,"icon_url":"${backend.fileUrl("deco/5.png")}",
            "sticker_list_url":"${backend.fileUrl("deco/1.json")}"}""")
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(R.string.decoStickerLabel)
            // The sheet's close button, the backend's category, and its sticker.
            val (_, _, sticker) = compose.awaitToolSheetButtons(editor, 2)
            compose.click(sticker)
            waitUntil { editor.view<ImageElement>() != null }
            val element = editor.view<ImageElement>()!!
            assertEquals(backend.fileUrl("deco/5.png"), element.data)
            // Once used, the sticker is listed under the recent category, which comes first.
            val (_, recent) = compose.awaitToolSheetButtons(editor, 3)
            compose.click(recent)
            assertEquals(4, compose.awaitToolSheetButtons(editor, 3).size)

            // The sticker's colour tool, then red in the colour sheet's palette (after the
            // no-colour item, the wheel, white and black).
            val colorTool = editor.view<ElementBoundingBoxView>()!!.elementBoundingBoxBinding.toolChangeColor
            editor.onActivity { colorTool.performClick() }
            compose.click(compose.awaitToolSheetButtons(editor, 4)[4])
            compose.waitForIdle()
            assertEquals(Color(0xFFC9162B), element.colorizeColor)
        }
    }
}
