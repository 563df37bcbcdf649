package com.linecorp.caldanor.editor

import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.editor.project.EditorProjectController
import app.editor.project.ElementBoundingBoxView
import app.imagesource.Composition
import app.imagesource.TextElementLayer
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.edittools.awaitToolSheetButtons
import com.linecorp.caldanor.edittools.click
import com.linecorp.caldanor.edittools.openPhotoInEditor
import com.linecorp.caldanor.edittools.openTool
import com.linecorp.caldanor.edittools.view
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Two text layers: one moved, scaled and rotated on the edit area, reordered in the layer panel, undone and redone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp") // a phone's screen
class LayerEditTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun aLayerIsMovedScaledRotatedAndReorderedAndEachStepUndoesAndRedoes() {
        compose.openPhotoInEditor(media).use { editor ->
            val box = editor.view<ElementBoundingBoxView>()!!
            val area = box.validEditArea
            editor.addText("A")
            // A tap beside the new text lets it go, so that the tool bar takes taps again.
            editor.onActivity { area.tap(5f, 5f) }
            editor.addText("B")
            val (cx, cy) = area.width / 2f to area.height / 2f
            fun b() = editor.textLayers().single { it.text == "B" }
            fun texts() = editor.textLayers().map { it.text }

            // One finger drags B, the selected layer, 50 px right and 25 px down.
            editor.onActivity {
                area.touch(MotionEvent.ACTION_DOWN, 0, cx, cy)
                (1..5).forEach { i -> area.touch(MotionEvent.ACTION_MOVE, i * 20L, cx + 10f * i, cy + 5f * i) }
                area.touch(MotionEvent.ACTION_UP, 120, cx + 50, cy + 25)
            }
            assertEquals(cx + 50, b().anchorPointX, 1f)
            assertEquals(cy + 25, b().anchorPointY, 1f)
            // Two fingers spread apart and turn: B grows and turns with them.
            val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
            editor.onActivity {
                area.touch(MotionEvent.ACTION_DOWN, 200, cx - 50, cy)
                area.touch(MotionEvent.ACTION_POINTER_DOWN or second, 210, cx - 50, cy, cx + 50, cy)
                (1..5).forEach { i -> area.touch(MotionEvent.ACTION_MOVE, 210 + i * 20L, cx - 50 - 10f * i, cy - 10f * i, cx + 50 + 10f * i, cy + 10f * i) }
                area.touch(MotionEvent.ACTION_POINTER_UP or second, 330, cx - 100, cy - 50, cx + 100, cy + 50)
                area.touch(MotionEvent.ACTION_UP, 340, cx - 100, cy - 50)
            }
            assertTrue(b().scale > 1.2f)
            assertEquals(26.57f, b().rotation, 0.1f)

            // The layer panel lists the top layer (B) first; B is held and dragged behind A.
            val (undo, redo, layerOrder) = compose.toolBarButtons(box)
            compose.click(layerOrder)
            compose.waitForIdle()
            val dp = app.resources.displayMetrics.density
            val panelTop = box.windowTop() + box.height
            compose.screen().performTouchInput {
                down(Offset(48 * dp, panelTop + 32 * dp)); advanceEventTime(1000)
                (1..10).forEach { moveBy(Offset(8 * dp, 0f)) }
                up()
            }
            compose.waitForIdle()
            assertEquals(listOf("B", "A"), texts())

            // Undo takes the new order back, then the turn and growth; redo puts both back.
            compose.click(undo)
            compose.waitForIdle()
            assertEquals(listOf("A", "B"), texts())
            compose.click(undo)
            compose.waitForIdle()
            assertEquals(listOf(1f, 0f, cx + 50), listOf(b().scale, b().rotation, b().anchorPointX))
            compose.click(redo)
            compose.click(redo)
            compose.waitForIdle()
            assertEquals(26.57f, b().rotation, 0.1f)
            assertEquals(listOf("B", "A"), texts())
        }
    }

    private fun ActivityScenario<EditorActivity>.addText(text: String) {
        val count = textLayers().size
        compose.openTool(R.string.textLabel)
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText(app.getString(R.string.textButtonLabel)).performClick()
        waitUntil { compose.waitForIdle(); textLayers().size == count + 1 }
        compose.click(compose.awaitToolSheetButtons(this, 4)[0])
        compose.waitForIdle()
    }

    private val start = SystemClock.uptimeMillis()

    /** The editor's window (a tooltip may stand in a window of its own). */
    private fun ComposeTestRule.screen() = onAllNodes(isRoot()).let { roots ->
        roots[roots.fetchSemanticsNodes().withIndex().maxBy { it.value.size.width * it.value.size.height }.index]
    }

    private fun View.windowTop() = IntArray(2).also { getLocationInWindow(it) }[1]

    /** The edit area tool bar's undo, redo and layer order buttons, left to right. */
    private fun ComposeTestRule.toolBarButtons(area: View): List<SemanticsNode> =
        onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top in area.windowTop().toFloat()..area.windowTop() + area.height.toFloat() }
            .sortedBy { it.boundsInRoot.left }

    private fun View.tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, 0, x, y)
        touch(MotionEvent.ACTION_UP, 50, x, y)
    }

    /** Sends one touch event with a finger at each pair of [points] to the view itself. */
    private fun View.touch(action: Int, time: Long, vararg points: Float) {
        val n = points.size / 2
        val props = Array(n) { PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(start, start + time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }

    /** The project's text layers, bottom first, as its project file keeps them. */
    private fun ActivityScenario<EditorActivity>.textLayers(): List<TextElementLayer> {
        var json = ""
        onActivity {
            val field = EditorActivity::class.java.getDeclaredField("editorProjectController").apply { isAccessible = true }
            json = (field.get(it) as EditorProjectController).exportProjectJson()
        }
        return Json.decodeFromString(Composition.serializer(), json).layers.filterIsInstance<TextElementLayer>()
    }
}
