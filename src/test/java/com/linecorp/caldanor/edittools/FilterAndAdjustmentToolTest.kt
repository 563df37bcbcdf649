/*
 * Drives the filter sheet and then the adjustment sheet through Compose semantics actions, and
 * checks what reaches the photo's layer. In each sheet an item is tapped by its content
 * description, the first node offering SetProgress is set, and the sheet is closed with its done
 * button. The layer's applied filters are then read and keyed by their display names.
 */
package com.linecorp.caldanor.edittools

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import app.imagesource.SingleImageLayer
import app.sticker.mapper.toFilters
import com.linecorp.caldanor.editor.element.project.SingleImageBaseElement
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import editor.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The filter and adjustment tools: an effect and a brightness chosen in their sheets reach the project's photo. */
@RunWith(RobolectricTestRunner::class)
class FilterAndAdjustmentToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditor()

    @Test
    fun anEffectAndABrightnessSetInTheSheetsReachTheProject() {
        compose.openPhotoInEditor(media).use { editor ->
            val slider = { value: Float ->
                compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
                    .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
            }
            // Each sheet's header: clear, undo, redo, then done.
            compose.openTool(R.string.filterLabel)
            // Waiting for more than four clickable nodes lets the header lay out first. Index 3 is
            // done, and click finds that node again later by its semantics id.
            val done = compose.awaitToolSheetButtons(editor, 4)[3]
            compose.onNodeWithContentDescription("Fresh Start").performSemanticsAction(SemanticsActions.OnClick)
            // This runs after the effect is tapped. The value 0.5 is what the final check expects
            // under "Fresh Start".
            slider(0.5f)
            compose.click(done)

            compose.openTool(R.string.adjustmentLabel)
            compose.awaitToolSheetButtons(editor, 4)
            compose.onNodeWithContentDescription(app.getString(R.string.adjustment_brightness_min)).performSemanticsAction(SemanticsActions.OnClick)
            slider(1f)
            compose.click(compose.awaitToolSheetButtons(editor, 4)[3])
            // Lets the done tap settle before the layer is read.
            compose.waitForIdle()

            val layer = editor.view<SingleImageBaseElement>()!!.currentLayer as SingleImageLayer
            // A filter absent from the layer gives a null lookup, which fails its assertion.
            val applied = layer.appliedFilters.toFilters().associate { it.filterType.displayName to it.value }
            assertEquals(0.5f, applied["Fresh Start"])
            assertEquals(1f, applied["Brightness"])
        }
    }
}
