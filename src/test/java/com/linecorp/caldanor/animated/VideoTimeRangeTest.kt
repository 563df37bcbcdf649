/*
 * Drives the video range screen from a logged-in home. A folder for animation stickers is made,
 * and a six-second clip file is opened through the app's editor navigator. The activity that the
 * navigator starts from a bare host activity is then launched under Compose. The test picks the
 * two-second option, confirms, and reads the editor intent that follows to check the deco frame
 * id, the video's uri and the chosen range in microseconds. Backend state is reset after each
 * test, so the folder made here does not carry over to the next one.
 */
package com.linecorp.caldanor.animated

import android.app.Activity
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.clip
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity
import com.linecorp.caldanor.editor.find
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.extension.LongWrapper
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.StickerType
import obdenex.ui.widget.OverlayView
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR

/** Choosing the part of a picked video that an animated sticker plays. */
@RunWith(RobolectricTestRunner::class)
class VideoTimeRangeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theChosenRangeOpensTheEditorWithIt() {
        HomePage.logIn()
        // createLanviLio returns an Rx value; await suspends until it emits, and the folder it
        // yields is the target handed to the navigator.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Clips", "", StickerType.ANIMATION).await() }
        val video = Uri.fromFile(clip(seconds = 6))
        // A bare Activity only starts the next screen; its shadow records the started intent so
        // the test can launch it below.
        val picker = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With the app's bundled deco frame (id 0).
        app.component.editorNavigator.openVideo(picker, video, folder, 0L)
        // nextStartedActivity returns the intent the navigator started from picker, so the range
        // screen gets exactly the extras it was given.
        ActivityScenario.launch<VideoTimeRangeSelectionActivity>(shadowOf(picker).nextStartedActivity).use { screen ->
            // The options reach the longest sticker (4 s) once the player has read the video.
            waitUntil { compose.onAllNodes(hasText(seconds(4))).fetchSemanticsNodes().isNotEmpty() }
            // The frame lies over the video.
            screen.onActivity { assertNotNull(it.window.decorView.find<OverlayView>()) }
            compose.onNodeWithText(seconds(2)).performClick()
            // The buttons: play/pause, then the top bar's back and confirm.
            compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onLast().performClick()
            val editor = nextStarted("com.linecorp.caldanor.editor.activity.EditorActivity")
            val project = editor.getParcelableExtra("KEY_PROJECT_BASE_TYPE", ProjectBaseType::class.java) as ProjectBaseType.Video
            assertEquals(0L, editor.getParcelableExtra("KEY_DECO_FRAME_ID", LongWrapper::class.java)!!.value)
            assertEquals(video, project.videoUri)
            // Two seconds from the start gives 0 to 2 × 1_000_000 = 2_000_000 microseconds.
            assertEquals(0L to 2_000_000L, project.timeRange!!.let { it.startTimeUs to it.endTimeUs })
        }
    }

    /**
     * Option labels come from the app's durationSeconds string, so matching follows the test
     * locale's wording; seconds(4) and seconds(2) are the labels looked for above.
     */
    private fun seconds(n: Int) = app.getString(AppR.string.durationSeconds, n)
}
