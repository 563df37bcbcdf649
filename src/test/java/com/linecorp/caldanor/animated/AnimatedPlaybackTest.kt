/*
 * Writes an APNG with the test support and loads it through the app's Coil image loader. The tests
 * check the drawable type, the frames read back by the extractor, drawing into larger bounds, and
 * pause, resume and reset through the animation controller. Frame changes are seen by drawing into
 * a bitmap and sampling one pixel.
 */
package com.linecorp.caldanor.animated

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import apng.ApngDrawable
import app.apng2.AnimationType
import app.apng2.ApngAnimationController
import app.pridavia.ApngFrameExtractor
import app.pridavia.ScaleConfig
import coil.imageLoader
import coil.request.ImageRequest
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.stickerlist.FolderScreen
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Animated stickers play in the folder's grid: the app's image loader decodes APNGs into its animated drawable. */
@RunWith(RobolectricTestRunner::class)
class AnimatedPlaybackTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun aFoldersAnimatedStickerDecodesFrameByFrame() {
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Dancing", "", StickerType.ANIMATION).await() }
        val sticker = AnimatedTestSupport.writeApng(File(app.filesDir, "stickers/dance.png"))
        // Registers the sticker file in the folder, so the folder screen has it to show.
        onMain { app.component.stickerImageRepository.createStickerImage(folder, sticker.path, "").await() }
        FolderScreen.open(compose, "Dancing").use {
            // Runs the image request on the main thread and takes its decoded drawable.
            val drawable = onMain { app.imageLoader.execute(ImageRequest.Builder(app).data(sticker).build()) }.drawable
            assertTrue(drawable is ApngDrawable)
        }
        // five frames of 200 ms, each of its own colour
        val frames = ApngFrameExtractor.createFromFile(sticker.path, ScaleConfig.Original, reuseBitmap = false)
        // Sampling at 100, 300, 500, 700 and 900 ms reads each frame in the middle of its 200 ms
        // span.
        val colors = runBlocking { (0 until 5).map { frames.getFrame(it * 200L + 100)!!.getPixel(150, 130) } }
        assertEquals((0 until 5).map { AnimatedTestSupport.frameColor(it) }, colors)
    }

    @Test
    fun theDrawableFillsBoundsGivenBeforeItsFirstFrame() {
        val sticker = AnimatedTestSupport.writeApng(File(app.filesDir, "stickers/fit.png"))
        val drawable = onMain { app.imageLoader.execute(ImageRequest.Builder(app).data(sticker).build()) }.drawable as ApngDrawable
        // 636 by 526 is twice the 318 by 263 used in the paused-frame tests.
        val out = Bitmap.createBitmap(636, 526, Bitmap.Config.ARGB_8888)
        // Bounds are set before start, which is the case this test covers.
        onMain { drawable.setBounds(0, 0, 636, 526); drawable.start() }
        // Scaled twice over, the frame reaches the far corner.
        waitUntil { out.eraseColor(0); drawable.draw(Canvas(out)); out.getPixel(630, 520) != 0 }
    }

    /** A sticker played by the app's animation controller and paused on its second frame, with what it shows. */
    private fun pausedOnSecondFrame(name: String): Pair<ApngAnimationController, () -> Int> {
        val sticker = AnimatedTestSupport.writeApng(File(app.filesDir, "stickers/$name.png"))
        val drawable = onMain { app.imageLoader.execute(ImageRequest.Builder(app).data(sticker).build()) }.drawable as ApngDrawable
        val out = Bitmap.createBitmap(318, 263, Bitmap.Config.ARGB_8888)
        // Clears the bitmap, draws the current frame and returns the pixel at (150, 130), the same
        // spot where the frame colours are checked.
        val shown = { out.eraseColor(0); drawable.draw(Canvas(out)); out.getPixel(150, 130) }
        val controller = ApngAnimationController(AnimationType.Started)
        drawable.setBounds(0, 0, 318, 263)
        controller.attachDrawable(drawable)
        controller.play(AnimationType.Started)
        waitUntil { shown() == AnimatedTestSupport.frameColor(0) }
        // Advances the main looper by one frame's 200 ms, so the next frame is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        waitUntil { shown() == AnimatedTestSupport.frameColor(1) }
        controller.pause()
        // Drains the main looper so pending work settles before the caller acts.
        shadowOf(Looper.getMainLooper()).idle()
        return controller to shown
    }

    @Test
    fun resumeGoesOnFromTheFrameThePauseHeld() {
        val (controller, shown) = pausedOnSecondFrame("resume")
        controller.resume()
        waitUntil { shown() != AnimatedTestSupport.frameColor(1) }
        // The frame after the paused second one, not the first, shows that playback went on from
        // where it stopped.
        assertEquals(AnimatedTestSupport.frameColor(2), shown())
    }

    @Test
    fun resetGoesBackToTheFirstFrame() {
        val (controller, shown) = pausedOnSecondFrame("reset")
        controller.reset()
        waitUntil { shown() != AnimatedTestSupport.frameColor(1) }
        // The first frame's colour, not the third, shows that reset restarted the sequence.
        assertEquals(AnimatedTestSupport.frameColor(0), shown())
    }
}
