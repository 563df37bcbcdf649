/*
 * Picks photos for an animated sticker, opens the editor on them and taps save. It then checks
 * either the encoded APNG handed to the preview activity or the too-large dialog. A test media
 * store is installed for each test instance, and backend state is reset after each test.
 */
package com.linecorp.caldanor.animated

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import animatedsticker.apng.AnimatedStickerIntegrityValidationUsecase
import animatedsticker.apng.ValidationResult
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.frameCount
import com.linecorp.caldanor.animated.AnimatedTestSupport.noise
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR
import editor.ui.R as EditorR

/** The editor's save of an animated sticker: the photos encoded to APNG, then its preview. */
@RunWith(RobolectricTestRunner::class)
class AnimatedEncodeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Installed while the test object is built, so each test gets its own store before anything is
     * added.
     */
    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * Every photo goes under the same (1L, "Trip") pair with its own dateAdded (100, 101 and so
     * on), which keeps their order fixed.
     */
    private fun photos(count: Int) = List(count) { media.addImage(1L to "Trip", dateAdded = 100L + it) }

    private fun save() {
        // Waits for the save button to be composed; clicking before that would find no node.
        waitUntil { compose.onAllNodes(hasText(app.getString(EditorR.string.save))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(app.getString(EditorR.string.save)).performClick()
    }

    @Test
    fun saveEncodesThePhotosAndOpensThePreview() {
        val editorIntent = compose.pickPhotosForAnimatedSticker(photos(2))
        // The block's value, the intent the preview was started with, is still usable after the
        // scenario closes.
        val preview = ActivityScenario.launch<EditorActivity>(editorIntent).use {
            save()
            nextStarted(AnimatedStickerSimulatorActivity::class.java.name)
        }
        val output = preview.getParcelableExtra("KEY_PROJECT_OUTPUT", ProjectOutput::class.java)!!
        val sticker = File(output.stickerFilePath)
        // Twenty frames (ten a photo), looping once, within the size the store takes.
        assertEquals(20, frameCount(sticker))
        // runBlocking waits for the suspending validation, which must report the file as valid.
        assertEquals(ValidationResult.Valid, runBlocking { AnimatedStickerIntegrityValidationUsecase().validate(sticker) })
    }

    @Test
    fun aStickerOverTheSizeLimitShowsTheSizeLimitDialog() {
        // onEach passes every photo through noise and still returns the list, so the photos that
        // get picked are the altered ones.
        val photos = photos(2).onEach(::noise)
        ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(photos)).use {
            save()
            val title = app.getString(AppR.string.editor_dialog_generated_file_too_large_title)
            // The test ends once the too-large dialog's title appears.
            waitUntil { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
