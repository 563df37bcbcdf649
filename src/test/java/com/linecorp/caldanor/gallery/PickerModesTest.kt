/*
 * Drives the gallery in each picker mode that other screens open, and checks where the picked
 * photos go. Each test gets its own TestMediaStore holding two pictures of one album, the older
 * added at 100 seconds and the newer at 200, so the grid shows the newer at index 0 and the older
 * at index 1. Modes that return to their caller are launched for a result through
 * PickGalleryMediaContract, tapped with pick and read back with pickedResult. pickedResult has to
 * come after the taps, because it waits for the gallery to finish. Modes that hand off to another
 * screen start the gallery through GalleryLauncherImpl, and the test reads the extras of the next
 * intent started.
 */
package com.linecorp.caldanor.gallery

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.app.Activity
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.rx3.await
import melravan.GalleryLauncherImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each picker mode that other screens open hands the picked photos to the next step the code names. */
@RunWith(RobolectricTestRunner::class)
class PickerModesTest {
    /**
     * No activity is started by the rule itself; each test launches its screens through
     * ActivityScenario, and the rule only finds their compose trees.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit builds a new instance for every test, so each test starts with an empty store and a
     * cleared FileProvider path cache.
     */
    private val media = TestMediaStore.install()
    private lateinit var older: Uri
    private lateinit var newer: Uri

    @Before
    fun device() {
        // The gallery reads the store only with both media permissions granted.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        // The two images share one album, so both appear in the same grid without switching
        // albums.
        older = media.addImage(1L to "Trip", dateAdded = 100)
        newer = media.addImage(1L to "Trip", dateAdded = 200)
    }

    /**
     * The fake backend's state would otherwise carry folders and requests into the next test.
     */
    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    /**
     * The repository is called on the main thread, and await blocks until its Rx result comes back
     * with the stored folder.
     */
    private fun folder(type: StickerType): LanviLio =
        onMain { app.component.lanviLioRepository.createLanviLio("Mine", "", type).await() }

    /** Opens the gallery for [config] and taps the grid's pictures [taps] (newest first). */
    private fun pick(config: GalleryConfig, vararg taps: Int, confirm: String? = null): ActivityScenario<GalleryActivity> {
        // It is launched for a result so that pickedResult can read the code and data the gallery
        // sets when it finishes.
        val gallery = ActivityScenario.launchActivityForResult<GalleryActivity>(
            PickGalleryMediaContract().createIntent(app, PickGalleryMediaLaunchData(config)))
        // Taps index into the grid, so both thumbnails must be loaded first.
        waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 2 }
        // The grid is queried again before each tap, since a selection can change the nodes.
        taps.forEach { compose.onAllNodes(gridItem)[it].performClick() }
        // Only modes that wait for a confirm button pass its label, and single-photo modes finish
        // on the tap.
        confirm?.let { compose.onNodeWithText(it).performClick() }
        return gallery
    }

    private fun ActivityScenario<GalleryActivity>.pickedResult(): PickGalleryMediaResult? {
        // While onActivity can still reach the activity, the loop waits for isFinishing. Once the
        // activity is gone, onActivity throws, and getOrDefault(true) counts that as finished.
        waitUntil { runCatching { var finishing = false; onActivity { finishing = it.isFinishing }; finishing }.getOrDefault(true) }
        return PickGalleryMediaContract().parseResult(result.resultCode, result.resultData)
    }

    /** The screen that opens the gallery (the deco-frame package's, the AI style's). */
    private fun screen(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Tapping the older photo and then the newer must keep that order in the preview, not the
     * grid's newest-first order.
     */
    @Test
    fun photosForADecoFramePackageGoToItsPreviewInTheOrderTapped() {
        val frame = ObdeNex(1, listOf(StickerType.STATIC), "frame", "", "", "", 0, 0)
        // The package carries two frames, which matches the two photos tapped and the count of 2
        // and 2 on the confirm label.
        val decoFrames = ObdeNexPackageDetail(7, emptyList(), false, "", emptyList(), listOf(frame, frame))
        GalleryLauncherImpl().launchObdeNex(screen(), decoFrames)
        // The launcher only starts an intent; the gallery runs once the test launches the intent
        // it started.
        ActivityScenario.launch<GalleryActivity>(shadowOf(app).nextStartedActivity).use {
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 2 }
            compose.onAllNodes(gridItem)[1].performClick()
            compose.onAllNodes(gridItem)[0].performClick()
            compose.onNodeWithText(app.getString(R.string.gallery_deco_frame_confirm_count, 2, 2)).performClick()
            val preview = nextStarted(
                "com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.StaticStickerObdeNexPackagePreviewActivity")
            // Tapped index 1 (older), then 0 (newer), so the list is older, newer.
            assertEquals(listOf(older, newer), preview.getParcelableArrayListExtra("pickedImageUris", Uri::class.java))
            assertEquals(7L, preview.getParcelableExtra("obdenexPackage", ObdeNexPackageDetail::class.java)!!.id)
        }
    }

    @Test
    fun photosAddedToAnAnimatedStickerReturnToItsEditor() {
        // The taps 1 then 0 pick older then newer, and the result keeps that order.
        val config = GalleryConfig.ForAnimatedSticker(folder(StickerType.ANIMATION), emptyList(), AnimatedStickerGalleryPickerMode.AddMultiplePhotos)
        pick(config, 1, 0, confirm = app.getString(R.string.gallery_confirm)).use {
            assertEquals(PickGalleryMediaResult.AddMultiplePhotos(listOf(older, newer)), it.pickedResult())
        }
    }

    @Test
    fun aReplacementPhotoReturnsToTheScreenThatAskedForIt() {
        // Both configs replace older, once for a static deco-frame package and once for an
        // animated sticker. A single tap on index 0 (newer) ends either one with no confirm.
        val configs = listOf(
            GalleryConfig.ForStaticSticker(StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage(older)),
            GalleryConfig.ForAnimatedSticker(folder(StickerType.ANIMATION), listOf(older), AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto(older)),
        )
        configs.forEach { config ->
            pick(config, 0).use {
                assertEquals(PickGalleryMediaResult.ReplaceSinglePhoto(older, newer), it.pickedResult())
            }
        }
    }

    @Test
    fun aPhotoForOnDeviceAiGoesToItsObjectSelection() {
        // In this mode the gallery opens object selection directly, and no result comes back to
        // the caller.
        val folder = folder(StickerType.STATIC)
        GalleryLauncherImpl().launchGoogleAiStyle(screen(), folder, GoogleAIStyle.SKETCH)
        ActivityScenario.launch<GalleryActivity>(shadowOf(app).nextStartedActivity).use {
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 2 }
            compose.onAllNodes(gridItem)[0].performClick()
            // The tap hands off at once; there is no confirm step.
            val selection = nextStarted("com.linecorp.caldanor.zenretia.activity.ObjectSelectionActivity")
            // The URI travels as a string extra, not as a parcelable.
            assertEquals(newer.toString(), selection.getStringExtra("edge_ai_source_image_uri"))
            assertEquals(GoogleAIStyle.SKETCH, selection.getSerializableExtra("edge_ai_image_style", GoogleAIStyle::class.java))
        }
    }
}
