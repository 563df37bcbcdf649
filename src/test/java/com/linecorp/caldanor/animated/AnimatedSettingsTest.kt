package com.linecorp.caldanor.animated

import alsavia.PngChunkUtils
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
import com.linecorp.caldanor.animated.AnimatedTestSupport.pickPhotosForAnimatedSticker
import com.linecorp.caldanor.animatedsticker.activity.AnimatedStickerSimulatorActivity
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import common.R as CommonR
import editor.ui.R as EditorR

/** The output settings of an animated sticker, from the editor's top bar. */
@RunWith(RobolectricTestRunner::class)
class AnimatedSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @Test
    fun lowQualityEncodesWithTheDefaultPalette() {
        val photos = List(2) { media.addImage(1L to "Trip", dateAdded = 100L + it) }
        val preview = ActivityScenario.launch<EditorActivity>(compose.pickPhotosForAnimatedSticker(photos)).use {
            val save = app.getString(EditorR.string.save)
            waitUntil { compose.onAllNodes(hasText(save)).fetchSemanticsNodes().isNotEmpty() }
            // The top bar: back, output settings, save.
            compose.onAllNodes(button)[1].performClick()
            compose.onNodeWithText(app.getString(CommonR.string.mosaic_action_bar_quality_low)).performClick()
            // The sheet's close button.
            compose.onAllNodes(button).onLast().performClick()
            compose.onNodeWithText(save).performClick()
            nextStarted(AnimatedStickerSimulatorActivity::class.java.name)
        }
        val sticker = File(preview.getParcelableExtra("KEY_PROJECT_OUTPUT", ProjectOutput::class.java)!!.stickerFilePath)
        // Low quality takes the fixed palette rather than one made from the photos.
        val fixed = PngChunkUtils.createDefaultPalette().map { it.toInt() and 0xffffff }
        assertTrue(paletteColors(sticker).containsAll(fixed))
    }

    /** The colours of the APNG [file]'s PLTE chunk. */
    private fun paletteColors(file: File): Set<Int> {
        val bytes = file.readBytes()
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("PLTE")
        val length = (at - 4 until at).fold(0) { n, i -> n shl 8 or (bytes[i].toInt() and 0xff) }
        return (0 until length / 3).map { c ->
            (0 until 3).fold(0) { n, i -> n shl 8 or (bytes[at + 4 + c * 3 + i].toInt() and 0xff) }
        }.toSet()
    }
}
