/*
 * Checks the drafts list on the home page's folder tab. It lists stored folders newest first, a
 * tap opens the folder's edit screen, and a swipe opens a delete dialog. Confirming the dialog
 * removes the folder from the store and the list, and cancelling keeps it in both. Folders are
 * made with createFolder before the page is launched, and storedFolderNames reads what the store
 * really holds.
 */
package com.linecorp.caldanor.home

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.model.LanviLio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.resources.R as AppR

/** The drafts list: continue editing a folder, and delete one (swipe, then confirm or cancel). */
@RunWith(RobolectricTestRunner::class)
class DraftFolderTest {
    /**
     * Only finds the compose tree of the home page each test launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() {
        TestCaldaNorApp.backend.state.reset()
    }

    @Test
    fun draftsListShowsStoredFoldersNewestFirstAndTapOpensTheFolder() {
        // Folders are made before the page opens, so the list shows them on its first load.
        val older = createFolder("Older folder")
        // Keeps the two creations apart in time, so newest first gives one order.
        Thread.sleep(5)
        createFolder("Newer folder")

        launchHome { it.newIntentRedirectToLanviLioListTab() }.use { page ->
            compose.onNodeWithTag("MyStickersTab_DRAFTS").assertIsSelected()
            // Order is checked by screen position: the newer folder's top must be above the
            // older's.
            val newerTop = compose.onNodeWithText("Newer folder").fetchSemanticsNode().boundsInRoot.top
            val olderTop = compose.onNodeWithText("Older folder").fetchSemanticsNode().boundsInRoot.top
            assertTrue(newerTop < olderTop)

            compose.onNodeWithText("Older folder").performClick()
            val started = page.nextStartedActivity()!!
            // The started intent is compared with the route factory's own edit intent, by
            // component alone.
            assertEquals(app.component.routeNavigator.lanviLioRouteFactory.createEditIntent(older).component,
                started.component)
            // The folder is passed whole as a parcelable, so its id is compared.
            assertEquals(older.id, started.getParcelableExtra("lanviLio", LanviLio::class.java)!!.id)
        }
    }

    @Test
    fun swipeAndConfirmDeletesTheFolderFromListAndStore() {
        createFolder("Folder to delete")
        launchHome { it.newIntentRedirectToLanviLioListTab() }.use {
            compose.onNodeWithText("Folder to delete").performTouchInput { swipeLeft() }
            compose.onNodeWithText(app.getString(AppR.string.sticker_group_delete_confirm_title))
                .assertIsDisplayed()
            compose.onNodeWithText(app.getString(AppR.string.sticker_group_delete_confirm_button))
                .performClick()

            // The store is checked first, then the list, whose removal can take longer and gets up
            // to 30 seconds.
            waitUntil { "Folder to delete" !in storedFolderNames() }
            compose.waitUntil(30_000) { compose.onAllNodesWithText("Folder to delete").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun swipeAndCancelKeepsTheFolder() {
        createFolder("Folder to keep")
        launchHome { it.newIntentRedirectToLanviLioListTab() }.use {
            compose.onNodeWithText("Folder to keep").performTouchInput { swipeLeft() }
            compose.onNodeWithText(app.getString(AppR.string.cancelButton)).performClick()
            // Lets the dialog close before asserting that it is gone.
            compose.waitForIdle()

            compose.onNodeWithText(app.getString(AppR.string.sticker_group_delete_confirm_title))
                .assertDoesNotExist()
            compose.onNodeWithText("Folder to keep").assertIsDisplayed()
            // Cancel left the store as it was, not just the screen.
            assertTrue("Folder to keep" in storedFolderNames())
        }
    }
}
