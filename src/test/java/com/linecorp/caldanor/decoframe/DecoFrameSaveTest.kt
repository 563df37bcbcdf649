/*
 * Saves the preview's stickers with its secondary button and checks the folders afterwards. One
 * test follows the new folder from the main page to the folder screen. The other swaps the app
 * component's sticker store for one whose copy fails with a full-device error, and expects the
 * error message and no new folder.
 */
package com.linecorp.caldanor.decoframe

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.decoframe.DecoFrames.pickFlowers
import com.linecorp.caldanor.decoframe.DecoFrames.withPreview
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.gallery.nextStarted
import com.linecorp.caldanor.gallery.stickerCounts
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.stickerlist.StickerFolder
import kotlinx.coroutines.rx3.await
import android.system.ErrnoException
import android.system.OsConstants
import app.di.AppComponent
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.home.HomePage.waitForText
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** Saving a package's stickers as a new folder. */
@RunWith(RobolectricTestRunner::class)
class DecoFrameSaveTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val media = TestMediaStore.install()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun theStickersAreSavedAsANewFolderWhichOpens() {
        val before = stickerCounts()
        compose.withPreview(compose.pickFlowers(media).second) {
            compose.onNodeWithText(app.getString(R.string.static_sticker_deco_frame_secondary_button)).performClick()
            val main = nextStarted(MainPageActivity::class.java.name)
            // stickerCounts gives one count per folder, so a new folder of two stickers appends a
            // 2. Sorting makes the folder order irrelevant.
            assertEquals((before + 2).sorted(), stickerCounts().sorted())
            // The main page passes the new folder on to the folder screen.
            ActivityScenario.launch<MainPageActivity>(main).use {
                // Reads the folder id that the main page hands on; 0 would mean the extra is
                // absent.
                val folderId = nextStarted("com.linecorp.caldanor.activity.StickerListActivity").getLongExtra("lanviLioId", 0)
                // The repository lookup runs on the main thread, and its Rx result is awaited.
                val folder = onMain { app.component.lanviLioRepository.findLanviLioById(folderId).await() }
                assertEquals(2, StickerFolder.stickersOf(folder).size)
            }
        }
    }

    @Test
    fun aFullStorageRefusesTheSaveWithItsMessage() {
        // The sticker store that the save copies into finds the device full.
        val root = app.component.stickerMakerStore.root
        // A by lazy property keeps its Lazy in a backing field named with a $delegate suffix.
        // Replacing that field with lazyOf makes every later read of stickerMakerStore return the
        // failing store, which reuses the old store's root. It is done before the pick so that the
        // save sees it.
        AppComponent::class.java.getDeclaredField("stickerMakerStore\$delegate").apply { isAccessible = true }
            .set(app.component, lazyOf(object : StickerMakerStore(app, root) {
                override fun copyStamp(imageFile: File, filename: String): String =
                    throw IOException("write failed", ErrnoException("write", OsConstants.ENOSPC))
            }))
        val before = stickerCounts()
        compose.withPreview(compose.pickFlowers(media).second) {
            compose.onNodeWithText(app.getString(R.string.static_sticker_deco_frame_secondary_button)).performClick()
            compose.waitForText(app.getString(R.string.error_body))
            // The failed save leaves the folder counts as they were.
            assertEquals(before.sorted(), stickerCounts().sorted())
        }
    }
}
