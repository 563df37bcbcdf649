/*
 * Tests that three one-time editor hints (the five-step tutorial, the brush zoom tip and the video
 * cut-out tooltip) appear on a first EditorActivity launch, go away when dismissed, and are absent
 * when the same intent is launched again. The first two tests set their preference flag to true
 * before launching, and each test asserts the flag is false after the dismissal. The tutorial flow
 * is shared by two tests, one of them on a phone-sized screen. That flow steps the paused Compose
 * clock itself and checks that each step's buttons lie fully inside the window.
 */
package com.linecorp.caldanor.editor

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import android.app.Activity
import android.net.Uri
import app.R as AppR
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onLast
import com.linecorp.caldanor.animated.AnimatedTestSupport
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.rx3.await
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.edittools.openTool
import com.linecorp.caldanor.edittools.view
import drawtool.BrushView
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import editor.R.string as TutorialStrings
import editor.ui.R.string as EditorStrings
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The editor's first-use tutorial shows on the first open, steps on and closes, and shows no more. */
@RunWith(RobolectricTestRunner::class)
class EditorTutorialTest {
    /**
     * The empty rule starts no activity, so the nodes it finds come from the ActivityScenario
     * launches in each test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    /**
     * JUnit runs this after every test, failed ones included, so state left by one test does not
     * leak into the next.
     */
    @After
    fun reset() = resetEditorTest()

    @Test
    fun theTutorialShowsOnTheFirstOpenOnly() = tapThroughTheTutorial()

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    fun theTutorialsButtonsAreOnAPhonesScreen() = tapThroughTheTutorial()

    /** Each step's "Skip" and "Got it" lie on the screen; "Got it" steps through all five to the end. */
    private fun tapThroughTheTutorial() {
        val prefs = app.component.appPreferences
        // Forcing the flag on makes the tutorial's appearance independent of what earlier runs
        // left in the preferences.
        prefs.shouldShowStaticEditorTutorial = true
        // The same intent is launched twice below, so both launches open the same photo.
        val (_, intent) = compose.pickPhotoForEditor(media)
        // Each text is formatted with its position, for example index 0 gives "1/5". The list must
        // follow the tutorial's order, because the loop waits for each text in turn.
        val steps = listOf(
            TutorialStrings.static_editor_tutorial_scroll_toolbar, TutorialStrings.static_editor_tutorial_scale_rotate,
            TutorialStrings.static_editor_tutorial_undo_redo, TutorialStrings.static_editor_tutorial_reorder_layers,
            TutorialStrings.static_editor_tutorial_next_button,
        ).mapIndexed { i, id -> app.getString(id, "${i + 1}/5") }
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            // The tutorial's animations play on, so the test moves the frames on itself.
            compose.mainClock.autoAdvance = false
            steps.forEach { step ->
                showsAfterFrames(step)
                // Moves the paused clock one second on, so the buttons' positions are measured
                // after that time has passed.
                compose.mainClock.advanceTimeBy(1_000)
                onScreen(EditorStrings.tutorialSkip)
                onScreen(EditorStrings.tutorialGotIt).performClick()
            }
            // Three seconds after the last "Got it", no "Skip" button may remain anywhere in the
            // tree.
            compose.mainClock.advanceTimeBy(3_000)
            compose.onAllNodesWithText(app.getString(EditorStrings.tutorialSkip)).assertCountEquals(0)
            assertFalse(prefs.shouldShowStaticEditorTutorial)
            // Normal frame advancing is restored so that openTool and waitUntil can run against a
            // live clock. Opening the brush and waiting for its BrushView then checks that the
            // tool bar works once the tutorial is gone.
            compose.mainClock.autoAdvance = true
            compose.openTool(EditorStrings.brushLabel)
            waitUntil { editor.view<BrushView>() != null }
        }
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            // An enabled Save button marks the editor as ready. Without this wait, the absence
            // check could pass before the tutorial had a chance to appear.
            val usableNext = hasText(app.getString(EditorStrings.save)) and isEnabled()
            waitUntil { compose.onAllNodes(usableNext).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(steps[0]).assertCountEquals(0)
        }
    }

    @Test
    fun theBrushZoomTipShowsOnTheBrushsFirstOpenOnly() {
        val prefs = app.component.appPreferences
        // The tip appears only when this flag is on, so it is set before the first launch.
        prefs.shouldShowBrushZoomTutorial = true
        val (_, intent) = compose.pickPhotoForEditor(media)
        val tip = app.getString(EditorStrings.brushZoomTutorialMessage)
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            compose.openTool(EditorStrings.brushLabel)
            waitUntil { compose.onAllNodesWithText(tip).fetchSemanticsNodes().isNotEmpty() }
            compose.screenshot("editor-brush-zoom-tip")
            compose.onNodeWithText(app.getString(EditorStrings.tutorialGotIt)).performClick()
            compose.onAllNodesWithText(tip).assertCountEquals(0)
            assertFalse(prefs.shouldShowBrushZoomTutorial)
        }
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            compose.openTool(EditorStrings.brushLabel)
            // Waiting for the BrushView means the absence check runs after the tool has opened,
            // which is when the tip would show.
            waitUntil { editor.view<BrushView>() != null }
            compose.onAllNodesWithText(tip).assertCountEquals(0)
        }
    }

    @Test
    fun theVideoCutOutTooltipShowsOnTheFirstOpenOnly() {
        HomePage.logIn()
        // The folder is created on the main thread, and the Rx result is awaited, because
        // openVideo needs it.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Clips", "", StickerType.ANIMATION).await() }
        // A bare Robolectric activity serves as the starting screen, so the range screen it starts
        // can be read from its shadow.
        val picker = Robolectric.buildActivity(Activity::class.java).setup().get()
        app.component.editorNavigator.openVideo(picker, Uri.fromFile(AnimatedTestSupport.clip(seconds = 6)), folder, 0L)
        // The range screen is launched from the picker's next started intent. The block's result,
        // the intent for EditorActivity, becomes intent.
        val intent = ActivityScenario.launch<VideoTimeRangeSelectionActivity>(shadowOf(picker).nextStartedActivity).use {
            waitUntil { compose.onAllNodes(hasText(app.getString(AppR.string.durationSeconds, 4))).fetchSemanticsNodes().isNotEmpty() }
            // The last node with the Button role is clicked, and nextStarted then returns the
            // editor intent it started.
            compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onLast().performClick()
            nextStarted(EditorActivity::class.java.name)
        }
        val tooltip = hasText(app.getString(EditorStrings.VIDEO_TOOLTIP))
        ActivityScenario.launch<EditorActivity>(intent).use {
            waitUntil { compose.onAllNodes(tooltip).fetchSemanticsNodes().isNotEmpty() }
            compose.screenshot("editor-video-cutout-tooltip")
            // Clicks the clickable node that sits beside the tooltip text, then waits until the
            // text has left the tree.
            compose.onNode(hasClickAction() and hasAnySibling(tooltip)).performClick()
            waitUntil { compose.onAllNodes(tooltip).fetchSemanticsNodes().isEmpty() }
            assertFalse(app.component.appPreferences.shouldShowVideoCutoutBadge)
        }
        ActivityScenario.launch<EditorActivity>(intent).use {
            // The relaunch waits for an enabled Save button before checking that the tooltip stays
            // hidden.
            waitUntil { compose.onAllNodes(hasText(app.getString(EditorStrings.save)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(tooltip).assertCountEquals(0)
        }
    }

    /** The node of [label]'s text, displayed and within the screen's bounds. */
    private fun onScreen(label: Int) = compose.onNodeWithText(app.getString(label)).assertIsDisplayed().also {
        val node = it.fetchSemanticsNode()
        // The root is reached by walking parents up to the top. The node is fully on screen only
        // when its intersection with the root equals its own bounds. For example, a root from 0 to
        // 360 and a node from 340 to 380 intersect in 340 to 360, so the assertion fails.
        val screen = generateSequence(node) { n -> n.parent }.last().boundsInRoot
        assertTrue("${app.getString(label)} at ${node.boundsInRoot} off $screen", screen.intersect(node.boundsInRoot) == node.boundsInRoot)
    }

    /**
     * Each poll advances exactly one frame, since autoAdvance is off and the clock would otherwise
     * stand still.
     */
    private fun showsAfterFrames(text: String) = waitUntil {
        compose.mainClock.advanceTimeByFrame()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}
