/*
 * Checks that the folder screen, opened from the drafts list through FolderScreen.open, shows a
 * folder's stickers, the campaign bar for a listed campaign, the static-sticker notice and a
 * disabled publish request. The test fills the store and the backend state first, then opens the
 * screen and checks what it shows.
 */
package com.linecorp.caldanor.stickerlist

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.stickerCells
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/** The folder screen as the drafts list opens it: its stickers, the campaign bar and the limits. */
@RunWith(RobolectricTestRunner::class)
class StickerFolderViewTest {
    /**
     * An empty rule, with no activity of its own: FolderScreen.open launches the activity scenario
     * the assertions read.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The backend state is shared through the test app, so each test clears what it added.
     */
    @After
    fun reset() = StickerFolder.state.reset()

    @Test
    fun folderShowsItsStickersTheCampaignBarAndTheLimits() {
        val folder = createFolder("Cats")
        repeat(3) { addSticker(folder) }
        // The allowed set sizes for static stickers; the folder's three stickers fall below the
        // first one.
        StickerFolder.state.stickerCounts["static"] = listOf(8, 16)
        // One campaign registrable and sellable in JP, parsed by state.obj; its title fills the
        // header checked below.
        StickerFolder.state.campaigns += StickerFolder.state.obj(
            """{"id":5,"title":"Spring","description":"","introduction_url":"http://127.0.0.1:18080/campaign/5",
            "registrable_area_codes":["JP"],"sellable_area_codes":["JP"],"starts_on":"2026-01-01T00:00:00Z",
            "ends_on":"2099-01-01T00:00:00Z","starts_registration_on":"2026-01-01T00:00:00Z",
            "ends_registration_on":"2099-01-01T00:00:00Z"}"""
        )

        FolderScreen.open(compose, "Cats").use {
            compose.onNodeWithText("Cats", substring = true).assertIsDisplayed()
            // Three stickers and the add button.
            compose.onAllNodes(stickerCells).assertCountEquals(4)
            // The campaign bar may show later than the sticker cells that open waits for, so this
            // waits up to 30 seconds.
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(app.getString(AppR.string.campaign_bar_title))).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(app.getString(AppR.string.campaign_header_title, "Spring")).assertExists()
            // The folder was never added to the campaign, so the bar shows the not-added status.
            compose.onNodeWithText(app.getString(AppR.string.campaign_status_not_added)).assertExists()
            compose.onNodeWithText(app.getString(AppR.string.sticker_list_notice_static)).assertExists()
            // Fewer than the smallest set (8): review can't be requested yet.
            compose.onNodeWithText(app.getString(AppR.string.request_for_publish)).assertIsNotEnabled()
        }
    }
}
