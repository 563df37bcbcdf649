/*
 * Checks two notices of the folder screen. In the first, an animation folder gets a sticker whose
 * project file is a serialized Composition naming a video by content URI. Tapping that sticker
 * shows the permission notice, and its settings button opens the help page. In the second, the
 * sticker list is launched for a folder id that does not exist. Dismissing the not-found dialog
 * finishes the activity.
 */
package com.linecorp.caldanor.stickerlist

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.imagesource.Composition
import app.imagesource.VideoMediaLayer
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.stickerlist.StickerFolder.button
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickerCells
import java.io.File
import kotlinx.coroutines.rx3.await
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.R as AppR
import app.resources.R as ResR

/** The folder screen's notices: a sticker whose video can't be read, and a folder that is gone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class FolderNoticesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    @Test
    fun aVideoStickerWithoutMediaAccessPointsToTheHelpPage() {
        // An animated sticker made from a video, its project file naming the video.
        val folder = onMain { app.component.lanviLioRepository.createLanviLio("Clips", "", StickerType.ANIMATION).await() }
        // The image and project are written under the app's files directory so the repository can
        // be given their paths.
        val dir = File(app.filesDir, "test-stickers").apply { mkdirs() }
        val image = File(dir, "clip.png").apply {
            // An 8 by 8 PNG serves as the sticker's image; use closes the stream once the bitmap
            // is compressed into it.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val project = File(dir, "clip.json").apply {
            // The Composition is serialized with kotlinx.serialization; its one VideoMediaLayer
            // names a media-store content URI, and endTimeUs 2_000_000 is two seconds in
            // microseconds.
            writeText(Json.encodeToString(Composition(320, 270).apply {
                addLayer(VideoMediaLayer().apply { videoSourcePath = "content://media/external/video/media/5"; endTimeUs = 2_000_000 })
            }))
        }
        // The sticker is created with both the image path and the project path.
        onMain { app.component.stickerImageRepository.createStickerImage(folder, image.path, project.path).await() }

        FolderScreen.open(compose, "Clips").use { screen ->
            // No access to photos and videos was granted: the sheet says so, and its button opens the help page.
            compose.onAllNodes(stickerCells)[0].performClick()
            compose.waitUntil(30_000) {
                compose.onAllNodesWithText(app.getString(AppR.string.sticker_action_notice_need_permission)).fetchSemanticsNodes().isNotEmpty()
            }
            // The notice's settings button is the one expected to start the help intent checked
            // below.
            compose.onNode(button(app.getString(AppR.string.sticker_action_open_settings))).performClick()
            val help = screen.nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, help.action)
            // The data is compared as a parsed Uri, so the intent must carry exactly the
            // help_page_url resource.
            assertEquals(Uri.parse(app.getString(AppR.string.help_page_url)), help.data)
        }
    }

    @Test
    fun aLinkToADeletedFolderSaysItIsGoneAndCloses() {
        HomePage.logIn()
        // 999L is an id no folder in this test has; the second argument is null.
        val intent = app.component.routeNavigator.lanviLioRouteFactory.createLanviLioIntent(999L, null)
        ActivityScenario.launch<StickerListActivity>(intent).use { scenario ->
            lateinit var screen: StickerListActivity
            scenario.onActivity { screen = it }
            val title = app.getString(AppR.string.sticker_group_not_found_title)
            compose.waitUntil(30_000) { compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
            // The dismiss button is matched only inside a dialog, so a button with the same label
            // elsewhere on screen is not picked.
            compose.onNode(hasText(app.getString(ResR.string.dismissButton)) and hasAnyAncestor(isDialog())).performClick()
            waitUntil { screen.isFinishing }
        }
    }
}
