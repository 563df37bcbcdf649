/*
 * Checks the editor's image-to-animation tutorial. Each test forces the preference on, picks two
 * photos and waits for the "1/4" step. The tutorial's animations keep running, so the tests turn
 * off the clock's autoAdvance and advance one frame on each poll. They turn autoAdvance back on
 * before the scenario closes. The first test steps once, skips, and checks that the preference is
 * cleared and that a relaunch of the same intent shows no tutorial. The second test steps to "4/4"
 * and samples the popup's centre pixel.
 */
package com.linecorp.caldanor.animated

import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR
import editor.ui.R.string as EditorStrings

/** The animated editor's frame tools' tutorial shows on the first open from photos, steps on and closes, and shows no more. */
@RunWith(RobolectricTestRunner::class)
class AnimatedTutorialTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    /**
     * Resets the fake backend so state does not carry into the next test.
     */
    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theFrameToolsTutorialShowsOnTheFirstOpenOnly() {
        val prefs = app.component.appPreferences
        // Forces the tutorial on, whatever an earlier test stored.
        prefs.shouldShowImageToAnimationTutorial = true
        // dateAdded values 100 and 200 fix the two photos' order in the grid.
        val intent = compose.pickPhotosForAnimatedSticker(List(2) { media.addImage(1L to "Trip", dateAdded = 100L + 100 * it) })
        val skip = app.getString(EditorStrings.tutorialSkip)
        ActivityScenario.launch<EditorActivity>(intent).use {
            // The step text is formatted with its counter, so "1/4" matches only the first step.
            waitUntil { compose.onAllNodesWithText(app.getString(AppR.string.editor_tutorial_change_duration_step, "1/4")).fetchSemanticsNodes().isNotEmpty() }
            // The tutorial's animations play on, so the test moves the frames on itself.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText(app.getString(EditorStrings.tutorialGotIt)).performClick()
            // With autoAdvance off, the clock moves only when the test advances it, so each poll
            // steps one frame; without that step, the next step would never appear.
            waitUntil {
                compose.mainClock.advanceTimeByFrame()
                compose.onAllNodesWithText(app.getString(AppR.string.editor_tutorial_reorder_frame_step, "2/4")).fetchSemanticsNodes().isNotEmpty()
            }
            // Skip is clicked on the second step to end the tutorial early.
            compose.onNodeWithText(skip).performClick()
            // Advancing 1000 ms lets the closing run out before the skip text is counted.
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithText(skip).assertCountEquals(0)
            // Skipping stores false, which is what stops the tutorial on later opens.
            assertFalse(prefs.shouldShowImageToAnimationTutorial)
            // Restores the normal clock so that the waits after the relaunch run on real frame
            // timing.
            compose.mainClock.autoAdvance = true
        }
        // The same intent is relaunched, so only the stored preference differs from the first
        // open.
        ActivityScenario.launch<EditorActivity>(intent).use {
            // An enabled save marks the editor as ready, so the absence checked next is not just a
            // screen that has not loaded.
            waitUntil { compose.onAllNodes(hasText(app.getString(EditorStrings.save)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(skip).assertCountEquals(0)
        }
    }

    /** The add-photos step plays the tap animation over the strip, not the duration step's. */
    @Test
    fun theAddPhotosStepPlaysItsOwnAnimation() {
        app.component.appPreferences.shouldShowImageToAnimationTutorial = true
        val intent = compose.pickPhotosForAnimatedSticker(List(2) { media.addImage(1L to "Trip", dateAdded = 100L + 100 * it) })
        ActivityScenario.launch<EditorActivity>(intent).use {
            waitUntil { compose.onAllNodesWithText(app.getString(AppR.string.editor_tutorial_change_duration_step, "1/4")).fetchSemanticsNodes().isNotEmpty() }
            compose.mainClock.autoAdvance = false
            // Each pass clicks "got it" and waits for the next step's text with its counter, which
            // walks from "2/4" to "4/4".
            for ((step, count) in listOf(AppR.string.editor_tutorial_reorder_frame_step to "2/4",
                    AppR.string.editor_tutorial_adjust_image_step to "3/4", AppR.string.editor_tutorial_add_image_step to "4/4")) {
                compose.onNodeWithText(app.getString(EditorStrings.tutorialGotIt)).performClick()
                waitUntil {
                    compose.mainClock.advanceTimeByFrame()
                    compose.onAllNodesWithText(app.getString(step, count)).fetchSemanticsNodes().isNotEmpty()
                }
            }
            // Advances 500 ms into the last step's animation.
            compose.mainClock.advanceTimeBy(500)
            // The capture covers only the popup, so the pixel comes from the tutorial overlay.
            val animation = compose.onNode(isPopup()).captureToImage().asAndroidBitmap()
            // The popup's centre pixel is expected to be white at this point of the animation.
            assertEquals(Color.WHITE, animation.getPixel(animation.width / 2, animation.height / 2))
            // Turns the clock back to automatic before the scenario closes.
            compose.mainClock.autoAdvance = true
        }
    }
}
