package com.linecorp.caldanor.edittools

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.lifecycleScope
import app.camera.FeatureFlags
import app.editor.EditorFocus
import app.editor.flow.DecoStickerPresenter
import app.editor.flow.StickerColorChangeActionHandlerImpl
import app.editor.project.EditorProjectController
import app.editor3.EditorViewModel
import app.element.image.ImageElement
import caldanor.decosticker.model.EditorStickerCategory
import caldanor.decosticker.model.EditorStickerViewData
import caldanor.decosticker.viewmodel.EditorStickerViewModel
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.edittools.TextToolsSupport.member
import com.linecorp.caldanor.edittools.TextToolsSupport.views
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.pngBytes
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Deco stickers in the editor, driven as the editor's sticker handlers drive them (the sheet host
 * is not in the build yet): the backend's categories, a placed sticker in the recent list, and its
 * colour.
 */
@RunWith(RobolectricTestRunner::class)
class DecoStickerToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()
    private val backend = TestCaldaNorApp.backend

    @After
    fun reset() {
        FeatureFlags.primaryFlag = false
        backend.state.reset()
    }

    @Test
    fun aStickerOfABackendCategoryIsPlacedListedAsRecentAndRecoloured() {
        val state = backend.state
        state.putFile("deco/5.png", pngBytes())
        state.putJsonFile("deco/1.json", """{"deco_sticker_list":[{"id":5,"thumbnail_url":"${backend.fileUrl("deco/5.png")}",
            "image_url":"${backend.fileUrl("deco/5.png")}","sticker_types":["static"]}]}""")
        state.decoStickerCategories += state.obj("""{"id":1,"icon_url":"${backend.fileUrl("deco/5.png")}",
            "sticker_list_url":"${backend.fileUrl("deco/1.json")}"}""")
        TextToolsSupport.openEditor(compose, media).use { editor ->
            val stickers: EditorStickerViewModel = editor.member("getStickerDataViewModel")
            val editorViewModel: EditorViewModel = editor.member("getEditorViewModel")
            val lanviLio: LanviLio = editor.member("getLanviLio")
            val base: ProjectBaseType = editor.member("getProjectBaseType")
            val controller: EditorProjectController = editor.member("editorProjectController")
            var uiState: EditorStickerViewModel.UiState? = null
            editor.onActivity { it.lifecycleScope.launch { stickers.uiState.collect { uiState = it } } }
            val placed = { sticker: EditorStickerViewData ->
                controller.addSticker(sticker)
                editorViewModel.updateState(EditorFocus.ConfirmFocus)
                stickers.recordStickerUsage(sticker, lanviLio)
            }
            val sheet = DecoStickerPresenter(lanviLio, stickers, base, placed) {}

            waitUntil { (uiState as? EditorStickerViewModel.UiState.Main)?.editorStickerMap?.keys?.size == 1 }
            val (category, list) = (uiState as EditorStickerViewModel.UiState.Main).editorStickerMap.entries.single()
            assertEquals(1L, (category as EditorStickerCategory.Deco).category.id)
            sheet.onStickerSelected(list.single())

            val element = editor.views(ImageElement::class.java).single()
            assertEquals(backend.fileUrl("deco/5.png"), element.data)
            waitUntil {
                (uiState as? EditorStickerViewModel.UiState.Main)?.editorStickerMap?.get(EditorStickerCategory.Recent) ==
                    listOf(EditorStickerViewData.Recent(list.single()))
            }

            StickerColorChangeActionHandlerImpl(controller, base) {}.onColorSelected(Color.Red.toArgb().toLong(), true)
            assertEquals(Color.Red, element.colorizeColor)
        }
    }
}
