package com.linecorp.caldanor.ai

import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.flags.ObjectSelectionViewModel
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.ai.AiFlow.waitForText
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** Marking the object: the mask grows from the user's stroke over the picture (OpenCV's grab-cut). */
@RunWith(RobolectricTestRunner::class)
class ObjectSelectionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /** The object selection as the gallery in its AI mode opens it. */
    private fun open(photo: Uri): ActivityScenario<ObjectSelectionActivity> = ActivityScenario.launch(
        app.component.routeNavigator.lanviLioIntentFactory.createStickerIntent(null, photo, GoogleAIStyle.JP_ANIME))

    @Test
    fun theMaskFollowsTheStrokeToTheObjectUnderIt() {
        // A red and a blue disc; the stroke goes over the red one.
        val photo = pictureFile("two", 300, 150, Triple(75, 75, 55), Triple(225, 75, 55), colors = listOf(Color.RED, Color.BLUE))
        open(photo).use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(app.getString(R.string.reset_selection))).fetchSemanticsNodes().isNotEmpty() }
            // The canvas lies between the app bar (with Next) and the guide; the reset button sits in its corner.
            val next = compose.onNodeWithText(app.getString(R.string.next)).fetchSemanticsNode().boundsInRoot
            val reset = compose.onNodeWithContentDescription(app.getString(R.string.reset_selection)).fetchSemanticsNode().boundsInRoot
            val density = app.resources.displayMetrics.density
            val top = next.center.y * 2
            val left = 16 * density
            val right = reset.right + 8 * density
            val bottom = reset.bottom + 8 * density
            // The picture is fitted to the canvas's width (it is wider than tall): its left disc.
            val scale = (right - left) / 300
            val disc = Offset(left + 75 * scale, (top + bottom) / 2)
            compose.onRoot().performTouchInput {
                swipe(disc - Offset(25 * scale, 0f), disc + Offset(25 * scale, 0f), 300)
            }
            compose.waitUntil(10_000) { selectionDone(scenario) }
            compose.onNodeWithText(app.getString(R.string.next)).performClick()
            val generation = nextStarted("com.linecorp.caldanor.zenretia.activity.ZenreTiaActivity")
            assertEquals(photo, generation.getParcelableExtra("edge_ai_source_image_uri", Uri::class.java))
            val mask = readPicture(generation.getParcelableExtra("edge_ai_mask_image_uri", Uri::class.java)!!)
            assertEquals(Color.WHITE, mask.getPixel(75, 75))
            assertEquals(Color.BLACK, mask.getPixel(225, 75))
            assertEquals(Color.BLACK, mask.getPixel(5, 5))
        }
    }

    /** The stroke's mask is made and shown over the picture. */
    private fun selectionDone(scenario: ActivityScenario<ObjectSelectionActivity>): Boolean {
        var done = false
        scenario.onActivity {
            val state = ViewModelProvider(it)[ObjectSelectionViewModel::class.java].uiState.value
            done = state.strokeCount == 1 && state.previewBitmap != null && state.isReady
        }
        return done
    }

    @Test
    fun aPhotoThatCantBeLoadedGetsItsMessage() {
        open(Uri.fromFile(java.io.File(app.filesDir, "missing.png"))).use {
            compose.waitForText(app.getString(R.string.image_load_error))
        }
    }
}
