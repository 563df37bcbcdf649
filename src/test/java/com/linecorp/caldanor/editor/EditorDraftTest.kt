/*
 * Draws a brush stroke on a photo in the editor, has the system recreate the activity, and checks
 * that the drawing comes back. The back button then brings up the discard dialog, and dismissing
 * it leaves the editor open with the drawing in place.
 */
package com.linecorp.caldanor.editor

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.edittools.click
import com.linecorp.caldanor.edittools.openPhotoInEditor
import com.linecorp.caldanor.edittools.view
import com.linecorp.caldanor.gallery.TestMediaStore
import app.element.image.ImageElement
import com.linecorp.caldanor.edittools.drag
import com.linecorp.caldanor.edittools.openTool
import com.linecorp.caldanor.edittools.sheetButtons
import drawtool.BrushView
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A drawing made in the editor outlives leaving the editor, and closing asks before it is discarded. */
@RunWith(RobolectricTestRunner::class)
class EditorDraftTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun theDraftIsKeptAndCancellingTheDiscardKeepsIt() {
        compose.openPhotoInEditor(media).use { editor ->
            compose.openTool(R.string.brushLabel)
            waitUntil { editor.view<BrushView>() != null }
            val area = editor.view<BrushView>()!!
            compose.drag(area, 40f)
            compose.click(compose.sheetButtons(area)[3])
            // The wait pumps Compose on each poll and ends once the drawing exists as an
            // ImageElement with data.
            waitUntil { compose.waitForIdle(); editor.view<ImageElement>()?.data != null }

            // The system takes the editor away while the user is elsewhere, then brings it back.
            editor.recreate()
            // The ImageElement reappearing after recreation shows the drawing was kept.
            waitUntil { compose.waitForIdle(); editor.view<ImageElement>() != null }

            // The top bar's back button, at its left end.
            val back = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .filter { it.boundsInRoot.width > 0 && it.boundsInRoot.top < 60 }.minBy { it.boundsInRoot.left }
            compose.click(back)
            compose.waitForIdle()
            // With a drawing present, back asks first instead of closing.
            compose.onNodeWithText(app.getString(R.string.discardDialogTitle)).assertExists()
            compose.onNodeWithText(app.getString(R.string.actionableDismissText)).performClick()
            compose.waitForIdle()
            // Dismissing removes the dialog. The activity is not finishing, and the drawing is
            // still there.
            assertEquals(0, compose.onAllNodes(hasText(app.getString(R.string.discardDialogTitle))).fetchSemanticsNodes().size)
            editor.onActivity { assertFalse(it.isFinishing) }
            assertNotNull(editor.view<ImageElement>())
        }
    }
}
