/*
 * Drives the animated-sticker editor through Robolectric and the Compose test rule to check that
 * choices in the output settings sheet reach the result. The first test picks two photos, sets low
 * quality, saves, and reads the encoded sticker named in the simulator intent's ProjectOutput. The
 * second test imports a clip through the time-range screen and reads the smoothness from the
 * editor's project controller. Both tests open the sheet through the second Button-role node of
 * the top bar, so they depend on that order. paletteColors reads the PLTE entries straight from
 * the PNG bytes instead of decoding the image.
 */
package com.linecorp.caldanor.animated

import alsavia.PngChunkUtils
import android.app.Activity
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.animated.AnimatedTestSupport.clip
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.StickerType
import java.io.File
import kotlinx.coroutines.rx3.await
import output.OutputSmoothness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR
import common.R as CommonR
import editor.ui.R as EditorR

/** The output settings of an animated sticker, from the editor's top bar. */
@RunWith(RobolectricTestRunner::class)
class AnimatedSettingsTest {
    /**
     * The empty rule attaches to whichever activity ActivityScenario launches, so each test starts
     * its own screens.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The gallery reads the images that each test adds here, so a test's photos exist only for
     * that test.
     */
    private val media = TestMediaStore.install()

    /**
     * Clears the shared fake backend after every test, so what one test left there does not reach
     * the next.
     */
    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * Indexes into this match list, such as [1] and onLast, rely on the on-screen order of the
     * Button-role nodes.
     */
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @Test
    fun lowQualityEncodesWithTheDefaultPalette() {
        // The dateAdded values 100 and 101 give the two photos a fixed order in the newest-first
        // grid.
        val photos = List(2) { media.addImage(1L to "Trip", dateAdded = 100L + it) }
        // The use block returns the intent that nextStarted captures, so preview is the
        // simulator's intent and the editor closes afterwards.
        val preview = ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(photos)).use {
            val save = app.getString(EditorR.string.save)
            // Nothing is clicked until the editor has composed its save text.
            waitUntil { compose.onAllNodes(hasText(save)).fetchSemanticsNodes().isNotEmpty() }
            // The top bar: back, output settings, save.
            compose.onAllNodes(button)[1].performClick()
            compose.onNodeWithText(app.getString(CommonR.string.mosaic_action_bar_quality_low)).performClick()
            // The sheet's close button.
            compose.onAllNodes(button).onLast().performClick()
            compose.onNodeWithText(save).performClick()
            // Returns the intent the editor started for the simulator, whose extras carry the
            // encoder's output.
            nextStarted(AnimatedStickerSimulatorActivity::class.java.name)
        }
        // The ProjectOutput extra must be present, and its stickerFilePath names the encoded APNG.
        val sticker = File(preview.getParcelableExtra("KEY_PROJECT_OUTPUT", ProjectOutput::class.java)!!.stickerFilePath)
        // Low quality takes the fixed palette rather than one made from the photos.
        val fixed = PngChunkUtils.createDefaultPalette().map { it.toInt() and 0xffffff }
        // Masking with 0xffffff drops the alpha byte so the values compare with paletteColors'
        // 24-bit RGB; containsAll checks neither order nor extra entries.
        assertTrue(paletteColors(sticker).containsAll(fixed))
    }

    @Test
    fun aVideoProjectTakesTheChosenSmoothness() {
        // The test logs in before it creates the folder through the repository.
        HomePage.logIn()
        // onMain makes the Rx call on the main thread, and await suspends until the animation-type
        // folder exists.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Clips", "", StickerType.ANIMATION).await() }
        // A bare Activity acts as the caller for openVideo, and its shadow records the intent
        // started next.
        val picker = Robolectric.buildActivity(Activity::class.java).setup().get()
        // clip(seconds = 6) writes a silent WAV and registers a six-second video track for it.
        app.component.editorNavigator.openVideo(picker, Uri.fromFile(clip(seconds = 6)), folder, null)
        val editor = ActivityScenario.launch<VideoTimeRangeSelectionActivity>(shadowOf(picker).nextStartedActivity).use {
            // The label built from durationSeconds with 4 marks the time-range screen as ready.
            waitUntil { compose.onAllNodes(hasText(app.getString(AppR.string.durationSeconds, 4))).fetchSemanticsNodes().isNotEmpty() }
            // The last Button-role node confirms the range and starts the editor.
            compose.onAllNodes(button).onLast().performClick()
            nextStarted(EditorActivity::class.java.name)
        }
        // The editor is launched from the intent that the time-range screen started.
        ActivityScenario.launch<EditorActivity>(editor).use { screen ->
            waitUntil { compose.onAllNodes(hasText(app.getString(EditorR.string.save))).fetchSemanticsNodes().isNotEmpty() }
            // Opens the output settings sheet, the second button of the top bar.
            compose.onAllNodes(button)[1].performClick()
            // Smoothness shows for a video only, its options above the quality's.
            compose.onNodeWithText(app.getString(CommonR.string.mosaic_setting_smoothness_label)).assertExists()
            // The low label appears once for smoothness and once for quality, so index 0 is the
            // smoothness option.
            compose.onAllNodesWithText(app.getString(CommonR.string.mosaic_action_bar_quality_low))[0].performClick()
            // The last button is the sheet's close button.
            compose.onAllNodes(button).onLast().performClick()
            // The encoder reads it from the project's output settings.
            screen.onActivity { assertEquals(OutputSmoothness.Low, it.getEditorProjectController().getOutputSettings().smoothness) }
        }
    }

    /** The colours of the APNG [file]'s PLTE chunk. */
    private fun paletteColors(file: File): Set<Int> {
        // Reads the whole sticker into memory.
        val bytes = file.readBytes()
        // ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
        // offset of the PLTE type code.
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("PLTE")
        // The four bytes before the type are the big-endian chunk length, folded 8 bits at a time:
        // for example, 00 00 00 30 gives 48, which is 16 colours.
        val length = (at - 4 until at).fold(0) { n, i -> n shl 8 or (bytes[i].toInt() and 0xff) }
        // Each entry is three bytes after the 4-byte type, folded into 0xRRGGBB: for example, 33
        // 66 CC gives 0x3366CC. The result is a set, so repeated entries count once.
        return (0 until length / 3).map { c ->
            (0 until 3).fold(0) { n, i -> n shl 8 or (bytes[at + 4 + c * 3 + i].toInt() and 0xff) }
        }.toSet()
    }
}
