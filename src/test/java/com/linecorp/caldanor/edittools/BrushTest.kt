package com.linecorp.caldanor.edittools

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import app.element.image.ImageElement
import com.linecorp.caldanor.editor.screenshot
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.waitUntil
import drawtool.BrushView
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The brush tool, opened from the editor's tool bar on a picked photo. */
@RunWith(RobolectricTestRunner::class)
class BrushTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditor()

    @Test
    fun strokesOfTwoBrushesInAColourAndSizeWithTheLastUndoneBecomeADrawing() {
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(R.string.brushLabel)
            waitUntil { editor.view<BrushView>() != null }
            val area = editor.view<BrushView>()!!
            // The header's clear, undo, redo and confirm, the eight brushes (the pen first, then
            // the soft pen and the marker), then the colour wheel and the palette.
            val buttons = compose.sheetButtons(area)
            val (undo, confirm) = buttons[1] to buttons[3]
            val (pen, marker, red) = Triple(buttons[4], buttons[6], buttons[15])
            // The marker, in the palette's red (after the wheel, white and black), at size 20.
            compose.click(marker)
            compose.click(red)
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
                .performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
            compose.drag(area, 40f)
            // The pen, in its own colour, below it; then a third stroke further down, undone.
            compose.click(pen)
            compose.drag(area, 80f)
            compose.drag(area, 150f)
            compose.click(undo)
            compose.screenshot("edittools-brush")
            compose.click(confirm)

            waitUntil { compose.waitForIdle(); editor.view<ImageElement>()?.data != null }
            val drawing = editor.view<ImageElement>()!!.data as Bitmap
            // The marker's stroke (20 px wide) at its top, the pen's below; the undone one is not there.
            assertEquals(0xFFC9162B.toInt(), drawing.getPixel(drawing.width / 2, 20))
            assertTrue("${drawing.height}", drawing.height in 50..100)
        }
    }

    @Test
    fun backAfterAStrokeClosesTheBrushWithTheDrawing() {
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(R.string.brushLabel)
            waitUntil { editor.view<BrushView>() != null }
            compose.drag(editor.view<BrushView>()!!, 40f)
            editor.onActivity { it.onBackPressedDispatcher.onBackPressed() }

            waitUntil { compose.waitForIdle(); editor.view<ImageElement>()?.data != null }
            editor.onActivity { assertFalse(it.isFinishing) }
        }
    }
}
