package com.linecorp.caldanor.decoframe

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.SKIN
import com.linecorp.caldanor.decoframe.DecoFrames.addFacePhoto
import com.linecorp.caldanor.decoframe.DecoFrames.previewFromHome
import com.linecorp.caldanor.decoframe.DecoFrames.putPackage
import com.linecorp.caldanor.decoframe.DecoFrames.withPreview
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        putPackage(5, "Flowers", frames = 2)
        val photos = listOf(media.addFacePhoto(100), media.addFacePhoto(200))
        compose.withPreview(compose.previewFromHome("Flowers", 2)) { viewModel ->
            val stickers = viewModel.uiState.value.successItems
            assertEquals(photos.reversed(), stickers.map { it.imageUri })
            assertEquals(listOf(500L, 501L), stickers.map { it.obdeNex.id })
            stickers.forEach {
                val sticker = BitmapFactory.decodeFile(it.outputImageUri.path)
                // The photo's face fills the frame's hole in the middle; the frame is drawn round it.
                assertEquals(SKIN, sticker.getPixel(sticker.width / 2, sticker.height / 2))
                assertEquals(Color.BLUE, sticker.getPixel(sticker.width / 2, sticker.height / 20))
            }
            listOf(500, 501).forEach { id ->
                assertEquals(1, TestCaldaNorApp.backend.state.requests("GET", "files/frames/$id/frame.png").size)
            }
        }
    }
}
