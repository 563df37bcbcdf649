/*
 * Drives the folder screen through Compose test rules, with FolderScreen opening it and reporting
 * the activities it starts. Stickers are added directly to the Realm store, or through the
 * repository on the main thread, to bring the counts up to the limits. StickerFolder's shared
 * state is reset after each test.
 */
package com.linecorp.caldanor.stickerlist

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickerCells
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.R as AppR
import app.resources.R as ResR

/** "+" adds a sticker through the gallery, until the limits (4,000 in all, 40 a folder) stop it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class AddStickerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Clears StickerFolder's shared state so the next test starts fresh.
     */
    @After
    fun reset() = state.reset()

    /** [count] stickers of another folder, written to the store at once (no image files: only their number counts). */
    private fun fillStore(count: Int) {
        val other = createFolder("Others")
        // One transaction creates every sticker, with ids 1,000,000 + i so each id is distinct,
        // all in a different folder.
        app.component.realm.executeTransaction { realm ->
            repeat(count) { i ->
                realm.createObject(StickerImageObject::class.java, 1_000_000L + i).apply {
                    groupId = other.id
                    imageUrl = "/none/$i.png"
                }
            }
        }
    }

    @Test
    fun plusLaunchesTheGalleryForThisFolderUntilTheTotalLimitStopsIt() {
        val folder = createFolder("Cats")
        // One sticker in the folder. The last cell is the one clicked to add, and it starts
        // GalleryActivity.
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            compose.onAllNodes(stickerCells).onLast().performClick()
            val gallery = screen.nextStarted()!!
            assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)

            // 3,999 more stickers elsewhere: the next one would pass 4,000.
            fillStore(3_999)
            // With 1 + 3,999 stickers already stored, the click shows the limit error title and
            // starts no activity.
            compose.onAllNodes(stickerCells).onLast().performClick()
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(app.getString(ResR.string.sticker_limit_error_title))).fetchSemanticsNodes().isNotEmpty() }
            assertNull(screen.nextStarted())
        }
    }

    @Test
    fun aFullFolderTakesNoMoreStickers() {
        val folder = createFolder("Cats")
        addSticker(folder)
        // Runs on the main thread and awaits each creation, bringing the folder to 1 + 39 = 40
        // stickers.
        onMain { repeat(39) { app.component.stickerImageRepository.createStickerImage(folder, "/none/$it.png", "").await() } }
        FolderScreen.open(compose, "Cats").use { screen ->
            // 40 stickers and no add button; a copy would be the 41st.
            compose.waitUntil(30_000) { compose.onAllNodes(stickerCells).fetchSemanticsNodes().size == 40 }
            // Copying from the sheet would make a 41st sticker, so the limit error appears and the
            // folder stays at 40.
            screen.sheetAction(AppR.string.copy)
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(app.getString(ResR.string.sticker_limit_error_title))).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(40, StickerFolder.stickersOf(folder).size)
        }
    }
}
