/*
 * Drives the folder screen under Robolectric to check three things. Editing the folder's name and
 * description reaches the repository. A bad word or an empty name is refused with the validation
 * message and leaves the stored name alone. Joining a campaign stores it, and the campaign's
 * header opens its introduction page. Each test creates a folder with one sticker, opens the
 * screen inside use, acts through the Compose rule, then polls the repository through stored until
 * the change lands. Shared state is changed before the screen opens and reset after each test.
 */
package com.linecorp.caldanor.stickerlist

import android.content.Intent
import android.widget.EditText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.sticker.validation.TitleViolation
import app.sticker.validation.TooShortViolation
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.stickerlist.StickerFolder.addSticker
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/** The folder's name, description and campaign, edited from the folder screen. */
@RunWith(RobolectricTestRunner::class)
class FolderDetailsTest {
    /**
     * An empty rule launches no activity itself; it finds the Compose nodes of whatever activity
     * FolderScreen.open starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs after every test, pass or fail, so bad words and campaigns added to the shared state do
     * not carry over to the next test.
     */
    @After
    fun reset() = state.reset()

    /**
     * Reads the folder back by id, so assertions check what was stored rather than what the screen
     * shows; await turns the repository's Rx result into a value, and callers poll this inside
     * waitUntil because the save lands asynchronously.
     */
    private fun stored(folder: LanviLio): LanviLio = onMain { app.component.lanviLioRepository.getLanviLio(folder.id).await() }

    /** Types [text] into the open text editor and taps its done button. */
    private fun FolderScreen.submitText(text: String) {
        // The editor opens asynchronously after the tap that starts it, so the test waits up to 30
        // seconds for its button label before touching the field.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("入力")).fetchSemanticsNodes().isNotEmpty() }
        // The text field is a classic EditText view, not a Compose node, so the text is set on the
        // activity's view directly; !! fails the test at once if the field is absent.
        scenario.onActivity { it.findViewById<EditText>(AppR.id.sticon_group_title_edit_text)!!.setText(text) }
        compose.onNodeWithText("入力").performClick()
    }

    @Test
    fun renameAndDescribeTheFolder() {
        val folder = createFolder("Cats")
        addSticker(folder)
        // The current name is matched as a substring because the title node may carry more text
        // than the name; tapping it opens the name editor.
        FolderScreen.open(compose, "Cats").use { screen ->
            compose.onNodeWithText("Cats", substring = true).performClick()
            screen.submitText("Kittens")
            // Two waits: the first polls the repository until the rename is stored, the second
            // waits until the screen itself shows the new name.
            waitUntil { stored(folder).name == "Kittens" }
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Kittens", substring = true)).fetchSemanticsNodes().isNotEmpty() }

            // assertExists fails here if the description label is missing, before the description
            // editor is opened.
            compose.onNodeWithText(app.getString(AppR.string.sticker_group_description_label)).assertExists()
            screen.openDescription()
            screen.submitText("Cats that sleep all day")
            waitUntil { stored(folder).description == "Cats that sleep all day" }
        }
    }

    @Test
    fun aBadWordOrAnEmptyNameIsRefusedWithTheAppsMessage() {
        // The bad word is added before the screen opens, so the name check sees it; reset removes
        // it after the test.
        state.badWords += "badword"
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            compose.onNodeWithText("Cats", substring = true).performClick()
            screen.submitText("My badword stickers")
            // Either text counts: the app's TitleViolation message or the literal English one, so
            // the wait passes whichever the screen shows.
            val badWordMessages = listOf(TitleViolation().getText(app), "title contains a word that is not allowed")
            waitUntil { badWordMessages.any { compose.onAllNodes(hasText(it, substring = true)).fetchSemanticsNodes().isNotEmpty() } }
            // While the violation is shown the done button stays disabled, so the refused name
            // cannot be submitted.
            compose.onNodeWithText("入力").assertIsNotEnabled()

            // An empty name is tried next; the expected message is built from TooShortViolation(2)
            // and matched as a substring.
            screen.submitText("")
            waitUntil { compose.onAllNodes(hasText(TooShortViolation(2).getText(app), substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // Neither refused name reached the repository: the stored name is still Cats.
            assertEquals("Cats", stored(folder).name)
        }
    }

    @Test
    fun joinACampaignAndReadItsIntroduction() {
        // The campaign is added to the shared state as JSON before the screen opens; its id 5 and
        // introduction_url are what the stored folder and the started intent are checked against
        // below.
        state.campaigns += state.obj(
            """{"id":5,"title":"Spring","description":"","introduction_url":"http://127.0.0.1:18080/campaign/5",
            "registrable_area_codes":["JP"],"sellable_area_codes":["JP"],"starts_on":"2026-01-01T00:00:00Z",
            "ends_on":"2099-01-01T00:00:00Z","starts_registration_on":"2026-01-01T00:00:00Z",
            "ends_registration_on":"2099-01-01T00:00:00Z"}"""
        )
        val folder = createFolder("Cats")
        addSticker(folder)
        FolderScreen.open(compose, "Cats").use { screen ->
            val bar = app.getString(AppR.string.campaign_bar_title)
            compose.waitUntil(30_000) { compose.onAllNodes(hasText(bar)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(bar).performClick()
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Spring")).fetchSemanticsNodes().isNotEmpty() }
            // Picking the Spring row and then done joins the folder to the campaign.
            compose.onNodeWithText("Spring").performClick()
            compose.onNodeWithText(app.getString(AppR.string.done)).performClick()

            // participatingCampaign stays null until the join is stored, so the safe call keeps
            // the poll going; 5L matches the campaign's id.
            waitUntil { stored(folder).participatingCampaign?.id == 5L }
            compose.waitUntil(30_000) {
                compose.onAllNodes(hasText(app.getString(AppR.string.campaign_status_added))).fetchSemanticsNodes().isNotEmpty()
            }

            // The header text is the campaign_header_title format filled with the campaign title,
            // Spring.
            compose.onNodeWithText(app.getString(AppR.string.campaign_header_title, "Spring")).performClick()
            // nextStarted gives the next intent the screen started; !! fails the test if there was
            // none.
            val intro = screen.nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, intro.action)
            assertEquals("http://127.0.0.1:18080/campaign/5", intro.dataString)
        }
    }
}
