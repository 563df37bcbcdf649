package com.linecorp.caldanor.animated

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.R
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.animatedsticker.activity.ApngEncoderTestActivity
import com.linecorp.caldanor.video.ui.SamplePlayMovieActivity
import com.linecorp.caldanor.video.ui.VideoFrameExtractorActivity
import com.linecorp.caldanor.video.ui.VideoPickerActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The debug video screens, each started from its own intent. */
@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @Test
    fun aPickedVideoOpensTheFrameExtractor() {
        val video = media.addVideo(1L to "Clips", dateAdded = 100L, seconds = 5)
        val extractor = ActivityScenario.launch<VideoPickerActivity>(Intent(app, VideoPickerActivity::class.java)).use { screen ->
            compose.onNodeWithText("Select video").performClick()
            screen.onActivity {
                val pick = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(video))
            }
            nextStarted(VideoFrameExtractorActivity::class.java.name)
        }
        ActivityScenario.launch<VideoFrameExtractorActivity>(extractor).use { screen ->
            // The first run reads the video's first four seconds, then shows how long it took.
            var time = ""
            waitUntil { screen.onActivity { time = it.findViewById<TextView>(R.id.extraction_time_text)!!.text.toString() }; time.startsWith("Extracting time") }
        }
    }

    @Test
    fun theSamplePlayerPlaysTheVideo() {
        val clip = android.net.Uri.fromFile(AnimatedTestSupport.clip(seconds = 2))
        val intent = Intent(app, SamplePlayMovieActivity::class.java).putExtra(VideoPickerActivity.KEY_VIDEO_URI, clip)
        ActivityScenario.launch<SamplePlayMovieActivity>(intent).use {
            // Once the player has read the video the timeline shows, and the video plays (the test clock races:
            // a short clip may be over again by the next look, so once seen is enough).
            var played = false
            waitUntil { played = played || compose.onAllNodes(hasText("Pause")).fetchSemanticsNodes().isNotEmpty(); played }
        }
    }

    @Test
    fun theEncoderTestPageEncodes() {
        val video = media.addVideo(1L to "Clips", dateAdded = 100L, seconds = 5)
        ActivityScenario.launch<ApngEncoderTestActivity>(Intent(app, ApngEncoderTestActivity::class.java)).use { screen ->
            // The app's sample frames (the decoder surface gives no pictures on the JVM).
            compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
            compose.onNodeWithText("Encode").performScrollTo().performClick()
            screen.onActivity {
                val pick = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(video))
            }
            // The result card tells the encoded sticker's eight frames.
            waitUntil { compose.onAllNodes(hasText("Frames: 8")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
