/*
 * Takes a package from its detail screen to a review request, then checks the fake backend's
 * recorded state and the app's local folder. The test types a description and goes through the
 * preview and the seven rules before confirming the request. It then waits in turn on the backend
 * state, the folder repository, and the activity started after the review-complete screen is
 * closed. Backend state is shared and is cleared in reset.
 */
package com.linecorp.caldanor.packaging

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR

/** The package is previewed, its portrait rights agreed to, and it is sent for review. */
@RunWith(RobolectricTestRunner::class)
class SubmitPackageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    private fun string(id: Int) = app.getString(id)

    @Test
    fun previewAgreeAndSubmitForReview() {
        PackagingScreen.openDetails(compose).use { screen ->
            val folder = screen.viewModel.lanviLio
            screen.describe("Cats that sleep all day")

            screen.tap(string(AppR.string.package_detail_next))
            screen.waitForText(string(AppR.string.package_preview_title))
            screen.waitForText("Cats that sleep all day")
            screen.tap(string(AppR.string.next))
            screen.waitForText("Rule 1")
            (1..7).forEach {
                // A rule may lie outside the visible area, so the last scrollable node is scrolled
                // until the rule's text is composed, and only then is the rule tapped.
                compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Rule $it"))
                screen.tap("Rule $it")
            }
            screen.tap(string(AppR.string.request_review))
            screen.waitForText(string(AppR.string.request_review_confirm_title))
            screen.tap(string(AppR.string.request_review_confirm_action))

            // The backend holds the package, each sticker image and its main and tab images, and the request.
            waitUntil { state.packages.values.any { it.get("status").asString == "waiting_for_review" } }
            // single() fails unless the backend holds exactly one package.
            val id = state.packages.keys.single()
            // Image keys end in a two-digit sticker number or in main or tab. The sort prefixes
            // digit names with 0 and others with 1, so "01" sorts as "001" and "main" as "1main",
            // putting 01 to 08 before main and tab.
            assertEquals((1..8).map { "%02d".format(it) } + listOf("main", "tab"),
                state.images.keys.map { it.substringAfter('/') }.sortedBy { if (it[0].isDigit()) "0$it" else "1$it" })
            assertEquals(1, state.requests("POST", "api/v1/my/stickers/$id/request_review").size)
            assertEquals("Cats that sleep all day", state.packages[id]!!.getAsJsonArray("meta")[0].asJsonObject.get("description").asString)
            // The folder is marked as requested.
            waitUntil { onMain { app.component.lanviLioRepository.getLanviLio(folder.id).await() }.isRequestedReview }

            // A package released once approved gets the review-complete screen; it leads home.
            screen.waitForText(string(AppR.string.auto_release_review_complete_title))
            screen.back()
            var next: Intent? = null
            // The started intent is read inside onActivity on each poll and kept once seen,
            // because nextStartedActivity hands back each started intent only once.
            waitUntil { screen.scenario.onActivity { next = next ?: shadowOf(it).nextStartedActivity }; next != null }
            assertEquals(MainPageActivity::class.java.name, next!!.component?.className)
            assertTrue(next!!.hasExtra("navigationTarget"))
        }
    }
}
