/*
 * Runs CameraRecorderActivity at an 800 dp height. recorderIntent walks from the home page through
 * the gallery to the video camera tile and captures the intent started for a result. It then
 * registers RecordedVideos under the MediaStore authority, so recordings insert rows and write
 * files that the test reads back. recordAndUse records until the timer shows 0:01, stops, and
 * checks that the time-range intent's video is an MP4 of at least 1000 ms. The tests cover
 * recording with a deco frame, without one, and the frame tooltip showing once. One more test
 * calls the view model directly to check state after a failed recording.
 */
package com.linecorp.caldanor.animated

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.camera.recorder.CameraRecorderViewModel
import app.di.StorageModule
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.CameraRecorderActivity
import com.linecorp.caldanor.decoframe.DecoFrames
import com.linecorp.caldanor.extension.LongWrapper
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.openGalleryFromHome
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import resources.R

/**
 * The camera screen that the gallery's video camera tile opens, on a phone's height (the frame sheet
 * and the buttons fit below the preview): recording a video, with and without a deco frame, and the
 * frame button's tooltip.
 */
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class CameraRecorderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Holds the one image that recorderIntent adds, so the gallery grid has exactly one item to
     * wait for.
     */
    private val media = TestMediaStore.install()
    /**
     * A getter, so every use reads the backend's current state.
     */
    private val state get() = TestCaldaNorApp.backend.state

    /** The tiles above the gallery's grid: the video camera first, for an animated sticker. */
    private val sourceTile = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))

    /** The frames of the frame sheet's grid. */
    private val frames = hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * A getter, so the string is resolved each time the matcher is built.
     */
    private val tooltip get() = hasText(app.getString(R.string.camera_record_with_frame_tooltip))

    @After
    fun reset() = state.reset()

    /** The camera screen's intent, as the video camera tile of the gallery of the main page's animated create button starts it. */
    private fun recorderIntent(): Intent {
        // Grants the media and camera permissions before the gallery is opened.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA)
        // Reports a camera feature to the package manager, which Robolectric otherwise leaves off.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // Turns off the creation guide dialog preference before the gallery opens.
        app.component.appPreferences.shouldShowAnimatedStickerCreationGuideDialog = false
        media.addImage(1L to "Trip", dateAdded = 100)
        return compose.openGalleryFromHome(R.string.create_one_by_one_first_action).use { gallery ->
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            // Index 0 is the video camera tile, the first of the source tiles.
            compose.onAllNodes(sourceTile)[0].performClick()
            var started: Intent? = null
            // Polls the gallery's shadow for the intent started for a result; the elvis keeps the
            // first one found, because nextStartedActivityForResult consumes it.
            waitUntil { gallery.onActivity { started = started ?: shadowOf(it).nextStartedActivityForResult?.intent }; started != null }
            started!!
        }.also { Robolectric.setupContentProvider(RecordedVideos::class.java, MediaStore.AUTHORITY) }
    }

    private fun waitForCamera() {
        val record = app.getString(R.string.camera_record)
        // The match must equal the record label exactly and be enabled, which marks the camera as
        // ready to record.
        waitUntil { compose.onAllNodes(isEnabled() and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(record))).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Records until the screen's timer shows a second, stops, and uses the video: the time-range
     * screen's intent, whose video is checked to be a new MP4 video of the device of that length.
     */
    private fun recordAndUse(): Intent {
        waitForCamera()
        compose.onNodeWithContentDescription(app.getString(R.string.camera_record)).performClick()
        // The timer reading 0:01 shows that at least a second has been recorded.
        waitUntil { compose.onAllNodes(hasText("0:01")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(app.getString(R.string.camera_stop)).performClick()
        val use = hasText(app.getString(R.string.camera_use_video))
        waitUntil { compose.onAllNodes(use).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(use).performClick()
        val timeRange = nextStarted("com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity")
        val video = timeRange.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java)!!
        // Bytes 4 to 7 of an MP4 are the type of its first box, so readNBytes(8) reads the size
        // and type together.
        assertEquals("ftyp", String(app.contentResolver.openInputStream(video)!!.use { it.readNBytes(8) }, 4, 4))
        // The query goes to RecordedVideos, which returns the columns of the row the recording
        // inserted.
        app.contentResolver.query(video, arrayOf(MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION), null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("video/mp4", it.getString(0))
            // The duration is in milliseconds, so ≥ 1000 matches the 0:01 that the timer showed.
            assertTrue(it.getLong(1) >= 1000)
        }
        return timeRange
    }

    /**
     * The LongWrapper extra must always be present, but its value is null when no frame was
     * chosen.
     */
    private fun frameIdOf(timeRange: Intent) = timeRange.getParcelableExtra("KEY_DECO_FRAME_ID", LongWrapper::class.java)!!.value

    @Test
    fun aRecordingWithAFrameOpensTheTimeRangeWithBoth() {
        // Adds category 1 with a single frame, 801, limited to animation stickers, with its icon
        // served by the fake backend.
        state.frameCategories += JsonObject().apply {
            addProperty("id", 1); addProperty("icon_url", TestCaldaNorApp.backend.fileUrl("thumb.png"))
            add("deco_frames", JsonArray().apply { add(DecoFrames.frame(801).apply { add("sticker_types", JsonArray().apply { add("animation") }) }) })
        }
        // The icon file is a 10×10 grey PNG.
        state.putFile("thumb.png", DecoFrames.png(DecoFrames.square(10, Color.GRAY)))
        ActivityScenario.launch<CameraRecorderActivity>(recorderIntent()).use { recorder ->
            compose.onNodeWithText(app.getString(R.string.camera_frame)).performClick()
            // The category holds one frame, so the grid shows exactly one.
            waitUntil { compose.onAllNodes(frames).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(frames).onFirst().performClick()
            // The sheet puts the frame on the preview once it is downloaded.
            compose.waitUntil(30_000) {
                var chosen: ObdeNexToolBarItem? = null
                recorder.onActivity { chosen = ViewModelProvider(it)[CameraRecorderViewModel::class.java].obdeNexFlow.value }
                chosen != null
            }
            // The frame chosen on the camera screen reaches the time-range screen as its id.
            assertEquals(801L, frameIdOf(recordAndUse()))
        }
    }

    @Test
    fun aRecordingWithoutAFrameOpensTheTimeRangeWithNoFrame() {
        ActivityScenario.launch<CameraRecorderActivity>(recorderIntent()).use {
            assertNull(frameIdOf(recordAndUse()))
        }
    }

    @Test
    fun theFrameButtonsTooltipShowsOnlyTheFirstTime() {
        // The same intent is reused, so the second launch differs only in what the first one
        // stored.
        val intent = recorderIntent()
        ActivityScenario.launch<CameraRecorderActivity>(intent).use {
            // On the first launch, the tooltip appears by itself.
            waitUntil { compose.onAllNodes(tooltip).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(R.string.camera_frame)).performClick()
            // Opening the frame sheet dismisses the tooltip.
            waitUntil { compose.onAllNodes(tooltip).fetchSemanticsNodes().isEmpty() }
        }
        ActivityScenario.launch<CameraRecorderActivity>(intent).use {
            // Waiting for the camera first keeps the absence check from passing on a screen that
            // has not loaded.
            waitForCamera()
            assertTrue(compose.onAllNodes(tooltip).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun aFailedRecordingStoppedForDeletionLeavesTheNextOneToPlay() {
        // Built directly with Unconfined dispatchers, so each call below takes effect on the test
        // thread before the next one.
        val recorder = CameraRecorderViewModel(StorageModule().provideFileManager(app, Dispatchers.Unconfined), app.component.appPreferences, Dispatchers.Unconfined)
        val video = Uri.parse("content://media/external/video/media/2")
        // Order: stop for deletion, the stopped recording's error, then the next recording's save;
        // the last call decides the state.
        recorder.stopRecordingForDelete()
        recorder.onVideoError(1)
        recorder.onVideoSaved(video, 2.seconds)
        assertEquals(CameraRecorderViewModel.UiState.VideoPlaying(video), recorder.uiStateFlow.value)
    }
}

/** The device's videos while the camera screen is open: the rows and files that its recordings write. */
class RecordedVideos : ContentProvider() {
    /**
     * Rows are keyed by the full URI that insert returns.
     */
    private val rows = mutableMapOf<Uri, ContentValues>()

    override fun onCreate() = true

    /**
     * The id is the row count plus one: for example, the first insert into …/video/media returns
     * …/video/media/1. The values are copied.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, "${rows.size + 1}").also { rows[it] = ContentValues(values) }

    /**
     * Returns the row's values in projection order; an unknown URI yields an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
        MatrixCursor(projection).apply { rows[uri]?.let { row -> addRow(projection!!.map { row.get(it) }) } }

    /**
     * Each URI maps to a cache file named after its last segment, such as video-1, opened with the
     * mode parsed from strings such as "w".
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, "video-${uri.lastPathSegment}"), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri) = null

    /**
     * Nothing is deleted, and the call reports zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
