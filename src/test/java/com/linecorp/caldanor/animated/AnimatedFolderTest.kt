/*
 * Creates an animated folder, opens its screen and taps the last sticker cell, then launches the
 * gallery intent that tap started and picks the only video. The test checks that the time range
 * screen opens for that video and for the same folder.
 */
package com.linecorp.caldanor.animated

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.gridItem
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.stickerlist.FolderScreen
import com.linecorp.caldanor.stickerlist.StickerFolder.stickerCells
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding an animation from an animated folder's screen. */
@RunWith(RobolectricTestRunner::class)
class AnimatedFolderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theFolderAddsAVideoThroughItsTimeRange() {
        // Grants the media read permissions so the gallery can list the video without asking.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        // Turns the guide dialog off so it does not cover the grid.
        app.component.appPreferences.shouldShowAnimatedStickerCreationGuideDialog = false
        val video = media.addVideo(1L to "Trip", dateAdded = 300, seconds = 2)
        HomePage.logIn()
        // await takes the repository's Rx result; its id is later compared with the one the time
        // range screen receives.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Dance", "", StickerType.ANIMATION).await() }
        // "+" opens the gallery for this folder, which offers its videos.
        val gallery = FolderScreen.open(compose, "Dance").use { screen ->
            compose.onAllNodes(stickerCells).onLast().performClick()
            // The intent the folder screen started; !! fails the test if the tap started nothing.
            screen.nextStarted()!!
        }
        ActivityScenario.launch<GalleryActivity>(gallery).use {
            // Exactly one grid item is expected, because the only media added is the video.
            waitUntil { compose.onAllNodes(gridItem).fetchSemanticsNodes().size == 1 }
            compose.onAllNodes(gridItem)[0].performClick()
            val timeRange = nextStarted("com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity")
            // Picking a video opens the time range screen with the same uri the store returned
            // when the video was added.
            assertEquals(video, timeRange.getParcelableExtra("KEY_VIDEO_URI", Uri::class.java))
            assertEquals(folder.id, timeRange.getParcelableExtra("KEY_STICKER_GROUP", LanviLio::class.java)!!.id)
        }
    }
}
