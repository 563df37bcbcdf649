package com.linecorp.caldanor.editor

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The editor's first-use tutorial shows on the first open, steps on and closes, and shows no more. */
@RunWith(RobolectricTestRunner::class)
class EditorTutorialTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = resetEditorTest()

    @Test
    fun theTutorialShowsOnTheFirstOpenOnly() {
        val prefs = app.component.appPreferences
        prefs.shouldShowStaticEditorTutorial = true
        val (_, intent) = compose.pickPhotoForEditor(media)
        val firstStep = app.getString(TutorialStrings.static_editor_tutorial_scroll_toolbar, "1/5")
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            // The tutorial's animations play on, so the test moves the frames on itself.
            compose.mainClock.autoAdvance = false
            showsAfterFrames(firstStep)
            compose.onNodeWithText(app.getString(EditorStrings.tutorialGotIt)).performClick()
            showsAfterFrames(app.getString(TutorialStrings.static_editor_tutorial_scale_rotate, "2/5"))
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText(app.getString(EditorStrings.tutorialSkip)).performClick()
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithText(app.getString(EditorStrings.tutorialSkip)).assertCountEquals(0)
            assertFalse(prefs.shouldShowStaticEditorTutorial)
            compose.mainClock.autoAdvance = true
        }
        ActivityScenario.launch<EditorActivity>(intent).use { editor ->
            editor.loadedBase()
            val usableNext = hasText(app.getString(EditorStrings.save)) and isEnabled()
            waitUntil { compose.onAllNodes(usableNext).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(firstStep).assertCountEquals(0)
        }
    }

    @Test
    fun theBrushZoomTipShowsOnTheBrushsFirstOpenOnly() {
        val prefs = app.component.appPreferences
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
            waitUntil { editor.view<BrushView>() != null }
            compose.onAllNodesWithText(tip).assertCountEquals(0)
        }
    }

    private fun showsAfterFrames(text: String) = waitUntil {
        compose.mainClock.advanceTimeByFrame()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}
