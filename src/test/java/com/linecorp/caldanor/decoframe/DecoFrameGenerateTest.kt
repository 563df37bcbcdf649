/*
 * Takes the Flowers package from the main page to its preview with two face photos and waits until
 * every sticker is made. It then checks the stickers' order, their frames, the pixels of each
 * output file and the backend's request log.
 */
package com.linecorp.caldanor.decoframe

import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.SKIN
import com.linecorp.caldanor.decoframe.DecoFrames.pickFlowers
import com.linecorp.caldanor.decoframe.DecoFrames.withPreview
import com.linecorp.caldanor.gallery.TestMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Making a package's stickers: each picked photo in its frame, the face where the frame puts it. */
@RunWith(RobolectricTestRunner::class)
class DecoFrameGenerateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun eachPhotoGetsItsFrameWithTheFaceInTheFramesHole() {
        val (photos, preview) = compose.pickFlowers(media)
        compose.withPreview(preview) { viewModel ->
            val stickers = viewModel.uiState.value.successItems
            assertEquals(photos.reversed(), stickers.map { it.imageUri })
            // Frame ids come from putPackage as package id times 100 plus the frame's index, so
            // package 5 gives 500 and 501.
            assertEquals(listOf(500L, 501L), stickers.map { it.obdeNex.id })
            stickers.forEach {
                val sticker = BitmapFactory.decodeFile(it.outputImageUri.path)
                // The photo's face fills the frame's hole in the middle; the frame is drawn round it.
                assertEquals(SKIN, sticker.getPixel(sticker.width / 2, sticker.height / 2))
                // A twentieth of the way down lies in the frame's blue border. On a 100 px frame
                // that is y = 5, above the hole that starts at 25.
                assertEquals(Color.BLUE, sticker.getPixel(sticker.width / 2, sticker.height / 20))
            }
            // Each frame image is fetched exactly once.
            listOf(500, 501).forEach { id ->
                assertEquals(1, TestCaldaNorApp.backend.state.requests("GET", "files/frames/$id/frame.png").size)
            }
        }
    }
}
