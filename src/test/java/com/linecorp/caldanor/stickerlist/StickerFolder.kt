package com.linecorp.caldanor.stickerlist

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.launchHome
import com.linecorp.caldanor.home.nextStartedActivity
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.rx3.await
import org.robolectric.Shadows.shadowOf

/** What the folder tests share: stickers in the store, and the folder screen opened from the drafts list. */
object StickerFolder {
    val state get() = TestCaldaNorApp.backend.state

    /** A sticker of [folder]: a small image file in the app's files and its row in the store. */
    fun addSticker(folder: LanviLio, color: Int = Color.RED): StickerImage {
        val file = File(app.filesDir, "test-stickers/${System.nanoTime()}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return onMain { app.component.stickerImageRepository.createStickerImage(folder, file.path, "").await() }
    }

    fun stickersOf(folder: LanviLio): List<StickerImage> =
        onMain { app.component.stickerImageRepository.suspendGetAllStickerImages(folder.id) }

    /** The button labelled [label] (a sheet may hold a hidden action of the same name). */
    fun button(label: String) = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** The grid's cells that take a tap: the stickers, then the add button (the grid lies in the scrolling page). */
    val stickerCells = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction() and hasAnyAncestor(hasScrollAction()))
}

/** The folder screen of a test, as the drafts list opens it. */
class FolderScreen(private val compose: ComposeTestRule, val scenario: ActivityScenario<StickerListActivity>) : Closeable {
    override fun close() = scenario.close()

    /** The activity the screen started last, if any. */
    fun nextStarted(): Intent? {
        var next: Intent? = null
        scenario.onActivity { next = shadowOf(it).nextStartedActivity }
        return next
    }

    /** The open bottom sheet. */
    private val sheet = SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)

    /** Taps the first sticker, then the action labelled [action] in its action sheet (a phone's bottom sheet). */
    fun sheetAction(action: Int) {
        // A sheet still closing would take the tap.
        compose.waitUntil(30_000) { compose.onAllNodes(sheet).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodes(StickerFolder.stickerCells)[0].performClick()
        // The actions lie in one row that scrolls when they don't fit; the sheet shows the tapped
        // sticker once its content is rebuilt for it.
        val row = hasScrollToIndexAction() and hasAnyAncestor(sheet)
        compose.waitUntil(30_000) { runCatching { compose.onNode(row).performScrollToNode(hasText(app.getString(action))) }.isSuccess }
        compose.onNode(hasText(app.getString(action)) and hasAnyAncestor(row)).performClick()
    }

    /** Taps the description box, which shows [description]. */
    fun openDescription(description: String = "") =
        compose.onNode(hasClickAction() and hasText(description)).performClick()

    companion object {
        /** Logs in, opens the drafts list and taps [folderName]: the folder screen starts with the intent that tap sends. */
        fun open(compose: ComposeTestRule, folderName: String): FolderScreen {
            // FileProvider keeps the paths it read for the process; each test has its own files folder.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .let { (it.get(null) as MutableMap<*, *>).clear() }
            HomePage.quietPopups()
            val intent: Intent = launchHome { it.newIntentRedirectToLanviLioListTab() }.use { page ->
                HomePage.waitUntil { compose.onAllNodes(hasText(folderName)).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText(folderName).performClick()
                page.nextStartedActivity()!!
            }
            val scenario = ActivityScenario.launch<StickerListActivity>(intent)
            waitUntil { compose.onAllNodes(StickerFolder.stickerCells).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { shadowOf(it).clearNextStartedActivities() }
            return FolderScreen(compose, scenario)
        }
    }
}
