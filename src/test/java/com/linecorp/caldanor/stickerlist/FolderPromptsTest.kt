/*
 * Checks prompts the folder screen shows by itself: the first-sticker notice when an image shared
 * from another app starts a new folder, the ready-to-sell dialog once a folder holds enough
 * stickers, and how the request button reacts to sticker counts and seller statuses. Each test
 * first sets the shared state (seller status as JSON, set sizes keyed by sticker type). It then
 * opens the screen and waits on resource strings through shown and waitForText. Intents the screen
 * starts are read through nextStarted and checked by component class name and extras.
 */
package com.linecorp.caldanor.stickerlist

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.isEnabled
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.gallery.TestMediaStore
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.storedFolderNames
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.button
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import com.linecorp.caldanor.stickerlist.StickerFolder.stickersOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.R as AppR

/** What the folder screen says on its own: the first sticker, a folder ready to sell, and what a review request needs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "long")
class FolderPromptsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    /** The screen's own request button (the ready-to-sell dialog has one of the same name). */
    private val requestButton get() = button(app.getString(AppR.string.request_for_publish)) and !hasAnyAncestor(isDialog())

    /**
     * True when at least one node shows the resource text exactly; fetchSemanticsNodes returns an
     * empty list rather than throwing, so this can be polled.
     */
    private fun shown(text: Int) = compose.onAllNodes(hasText(app.getString(text))).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails the test if the text is not shown within 30 seconds.
     */
    private fun waitForText(text: Int) = compose.waitUntil(30_000) { shown(text) }

    @Test
    fun anImageSharedFromAnotherAppMakesTheFirstStickerOfANewFolder() {
        HomePage.logIn()
        val media = TestMediaStore.install()
        val image = media.addImage(1L to "Trip", dateAdded = 100)
        // The intent carries the one image as if shared from another app, with an empty second
        // argument.
        val intent = app.component.routeNavigator.lanviLioRouteFactory.createRoutedIntent(listOf(image), "")
        ActivityScenario.launch<StickerListActivity>(intent).use {
            waitForText(AppR.string.firstStickerTitle)
            // single fails unless exactly one folder exists, so the shared image made exactly one
            // new folder.
            val folder = onMain { app.component.lanviLioRepository.getAllStickerGroupsAsync() }.single()
            assertEquals(1, stickersOf(folder).size)

            compose.onNode(button(app.getString(AppR.string.firstStickerButton))).performClick()
            // Tapping the first-sticker button must dismiss the notice; the wait is for its title
            // to disappear.
            compose.waitUntil(30_000) { !shown(AppR.string.firstStickerTitle) }
        }
    }

    /** A folder of [count] stickers, each with its image. */
    private fun folderOf(count: Int, name: String = "Cats"): Pair<LanviLio, List<StickerImage>> {
        val folder = createFolder(name)
        // The folder is paired with its stickers in the order they were added, so callers can
        // destructure both.
        return folder to List(count) { addSticker(folder) }
    }

    @Test
    fun theEighthStickerMakesTheFolderReadyToSellAndTheRequestLeadsToPackaging() {
        // The seller is ReadyForSubmission and static sets come in 8 or 16, so a folder of 8
        // exactly fills the smallest set.
        state.sellerStatus = state.obj("""{"status":"ReadyForSubmission","reason_code":null,"reason":null}""")
        state.stickerCounts["static"] = listOf(8, 16)
        val (folder, stickers) = folderOf(8)
        FolderScreen.open(compose, "Cats").use { screen ->
            waitForText(AppR.string.readyToSellTitle)
            compose.onNode(button(app.getString(AppR.string.readyToSellPublish)) and hasAnyAncestor(isDialog())).performClick()

            // The smallest set that the folder fills, as the sheet offers it.
            val eight = "8 ${app.getString(AppR.string.package_capacity_unit)}"
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(eight)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText(eight)).performClick()
            val packaging: Intent = screen.nextStarted()!!
            assertEquals("com.linecorp.caldanor.activity.PackagingActivity", packaging.component!!.className)
            // maxCount is the chosen set's size, 8; the default of 0 makes a missing extra fail.
            assertEquals(8, packaging.getIntExtra("maxCount", 0))
            assertEquals(folder.id, packaging.getParcelableExtra("lanviLio", LanviLio::class.java)!!.id)
            // Sets are compared, so the order in which the stickers are passed to packaging does
            // not matter.
            assertEquals(stickers.map { it.id }.toSet(),
                packaging.getParcelableArrayListExtra("stickerList", StickerImage::class.java)!!.map { it.id }.toSet())
        }
        // Said once: the folder keeps that it was.
        FolderScreen.open(compose, "Cats").use {
            // waitForIdle lets the reopened screen settle first, since a check for absence made
            // too early would pass trivially.
            compose.waitForIdle()
            assertTrue(!shown(AppR.string.readyToSellTitle))
        }
    }

    @Test
    fun aReviewCanBeRequestedFromTheSmallestSetOn() {
        // The smallest static set is 12, so 11 stickers fall short of it and 12 fill it.
        state.stickerCounts["static"] = listOf(12, 16)
        folderOf(11)
        FolderScreen.open(compose, "Cats").use {
            // 11 stickers: more than 8, but not the 12 of the smallest set the server offers (once its answer is in).
            compose.waitUntil(30_000) { compose.onAllNodes(requestButton and !isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        }
        // A second folder of 12 reaches the smallest set, so its request button is enabled.
        folderOf(12, name = "Dogs")
        FolderScreen.open(compose, "Dogs").use {
            compose.onNode(requestButton).assertIsEnabled()
        }
    }

    @Test
    fun aRequestBeforeTheSellerIsReadyGoesWhereTheSellerStands() {
        folderOf(8)
        // A single static set of 8, which the folder's 8 stickers fill, so the ready-to-sell
        // dialog appears first and is cancelled.
        state.stickerCounts["static"] = listOf(8)
        // No seller information yet: the seller information screen opens, ready to edit.
        state.sellerStatus = state.obj("""{"status":"SellerNotExist","reason_code":null,"reason":null}""")
        FolderScreen.open(compose, "Cats").use { screen ->
            waitForText(AppR.string.readyToSellTitle)
            // Cancel is matched inside the dialog; the wait after it ensures the dialog is gone
            // before the screen's own button is tapped.
            compose.onNode(button(app.getString(AppR.string.cancel)) and hasAnyAncestor(isDialog())).performClick()
            compose.waitUntil(30_000) { !shown(AppR.string.readyToSellTitle) }

            compose.onNode(requestButton).performClick()
            var next: Intent? = null
            // nextStarted is polled inside the wait and the first non-null intent is kept in next,
            // because the start does not happen at once.
            compose.waitUntil(30_000) { screen.nextStarted()?.also { next = it } != null }
            assertEquals("com.linecorp.caldanor.activity.MyInformationActivity", next!!.component!!.className)
            // The extra defaults to false, so this passes only if the screen set it to true.
            assertTrue(next!!.getBooleanExtra("shouldAutomaticallyEnterEditMode", false))

            // An address not verified yet: a dialog asks for it.
            state.sellerStatus = state.obj("""{"status":"EmailNotVerified","reason_code":null,"reason":null}""")
            // The status changed before this tap, so this request meets EmailNotVerified.
            compose.onNode(requestButton).performClick()
            waitForText(AppR.string.emailNotVerifiedTitle)
            // This time no screen is started; the dialog takes its place.
            assertEquals(null, screen.nextStarted())
        }
        // The folder is still stored after both requests.
        assertEquals(listOf("Cats"), storedFolderNames())
    }
}
