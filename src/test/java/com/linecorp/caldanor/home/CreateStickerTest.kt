/*
 * Checks the two create buttons on the home page. Each one makes a new folder of its sticker type
 * and starts the gallery with a config that carries that folder. The config is read from the
 * extras of the intent the page starts, so the gallery itself never runs. The folder stays out of
 * the store, under the default name, until a sticker is saved.
 */
package com.linecorp.caldanor.home

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import com.linecorp.caldanor.model.StickerType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** Start a new sticker: each create button makes a new folder and launches the gallery for it. */
@RunWith(RobolectricTestRunner::class)
class CreateStickerTest {
    /**
     * Only finds the compose tree of the page that launchHome starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun createButtonsMakeANewFolderAndLaunchTheGalleryForIt() {
        // Popups that open on the home page are quieted first, so the create buttons can be
        // tapped.
        HomePage.quietPopups()
        launchHome().use { page ->
            compose.onNodeWithText(app.getString(R.string.create_one_by_one_second_action)).performClick()
            // The second action button leads to the static config, and its folder sits inside the
            // SinglePhoto picker mode.
            val static = page.awaitGalleryConfig() as GalleryConfig.ForStaticSticker
            val staticFolder = (static.pickerMode as StaticStickerGalleryPickerMode.SinglePhoto).lanviLio
            assertEquals(StickerType.STATIC, staticFolder.stickerType)

            compose.onNodeWithText(app.getString(R.string.create_one_by_one_first_action)).performClick()
            // For animated stickers the folder is a field of the config itself.
            val animated = page.awaitGalleryConfig() as GalleryConfig.ForAnimatedSticker
            assertEquals(StickerType.ANIMATION, animated.lanviLio.stickerType)

            // A new folder is temporary, under the default name, until its first sticker is saved.
            assertEquals(app.getString(R.string.DEFAULT_STICKER_GROUP_NAME), staticFolder.name)
            // Nothing has been written to the store even though two folders were made.
            assertEquals(emptyList<String>(), storedFolderNames())
        }
    }

    /**
     * Each call takes the next activity the page starts, so calls must follow each button tap in
     * turn.
     */
    private fun ActivityScenario<MainPageActivity>.awaitGalleryConfig(): GalleryConfig {
        var started: Intent? = null
        // The Elvis keeps the first intent found, so later polls don't pull a second one off the
        // queue.
        waitUntil { started = started ?: nextStartedActivity(); started != null }
        assertEquals(GalleryActivity::class.java.name, started!!.component!!.className)
        return started!!.getParcelableExtra("KEY_LAUNCH_DATA", PickGalleryMediaLaunchData::class.java)!!.galleryConfig
    }
}
