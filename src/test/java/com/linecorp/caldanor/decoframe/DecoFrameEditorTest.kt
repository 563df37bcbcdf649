package com.linecorp.caldanor.decoframe

import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.element.image.OverlayElementView
import app.mask2.MaskState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.loadedBase
import com.linecorp.caldanor.editor.pickPhotoForEditor
import com.linecorp.caldanor.editor.resetEditorTest
import com.linecorp.caldanor.edittools.openTool
import com.linecorp.caldanor.edittools.view
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R.string as ColorStrings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import projectmapping.toMaskStyle

/** Deco frames in the project editor: the frame tool's panel puts a frame over the photo. */
@RunWith(RobolectricTestRunner::class)
class DecoFrameEditorTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()
    private val state get() = TestCaldaNorApp.backend.state

    /** The panel's frames: the clickable items of its grid, which scrolls down (the category tabs scroll across). */
    private val frames = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    @After
    fun reset() = resetEditorTest()

    @Test
    fun aFrameIsDownloadedOnceAndComesFirstAmongTheRecentOnesNextTime() {
        state.putFile("thumb.png", DecoFrames.png(DecoFrames.square(10, Color.GRAY)))
        state.frameCategories += JsonObject().apply {
            addProperty("id", 1); addProperty("icon_url", TestCaldaNorApp.backend.fileUrl("thumb.png"))
            add("deco_frames", JsonArray().apply { add(DecoFrames.frame(801)); add(DecoFrames.frame(802)) })
        }
        val (_, intent) = compose.pickPhotoForEditor(media)
        // The frame's file doubles as its preview: its mask is fetched by the download alone.
        val downloads = { state.requests("GET", "files/frames/802/mask.png").size }
        // The category's second frame is tapped; next time the recent frames come first, it alone.
        for (shown in listOf(2, 1)) ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            compose.openTool(ColorStrings.obdeNexLabel)
            waitUntil { compose.onAllNodes(frames).fetchSemanticsNodes().size == shown }
            compose.onAllNodes(frames).onLast().performClick()
            compose.waitUntil(30_000) { editor.view<OverlayElementView>().toMaskStyle() == MaskState.ObdeNexApplied(802) }
            assertEquals(1, downloads())
        }
    }
}
