/*
 * Checks the submitted tab's paging against the backend. With a page size of 2 and three packages,
 * the list must fetch a second page after the second package's id. A pull-down must then fetch the
 * first page again and show a package added in the meantime. The seller and author name are set so
 * the tab lists packages instead of its empty page. Requests are read back from the backend state
 * and told apart by their result_after parameter.
 */
package com.linecorp.caldanor.home

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.linecorp.caldanor.home.HomePage.waitForText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The submitted tab lists the backend's packages page by page; pulling down loads them again. */
@RunWith(RobolectricTestRunner::class)
class SubmittedPackagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val state get() = HomePage.state

    @After
    fun resetBackend() = state.reset()

    /**
     * Each package has one English meta entry; the id the state assigns is returned.
     */
    private fun addPackage(title: String, status: String): Long = state.addPackage(
        """{"status":"$status","meta":[{"language":"en","title":"$title","description":""}]}""")

    @Test
    fun submittedTabPagesThroughPackagesAndPullToRefreshReloads() {
        HomePage.logIn()
        HomePage.quietPopups()
        state.seller = state.obj("{}")
        state.authorNames += state.obj("""{"language":"en","name":"Kit"}""")
        // Three packages at two per page force a second page request.
        state.pageSize = 2
        addPackage("Pack 1", "approved")
        val second = addPackage("Pack 2", "in_review")
        addPackage("Pack 3", "waiting_for_review")

        val page = HomePage.launch(HomePage.navigator.tabIntentFactory.newIntentRedirectToMyPageTab())
        // The first page holds packages 3 and 2; the list's end asks for the packages after 2.
        compose.waitForText("Pack 3")
        compose.waitForText("Pack 1")
        val lists = state.requests("GET", "api/v1/my/stickers")
        // The request list is the failure message, to show what was actually asked.
        assertTrue(lists.toString(), lists.any { it.param("result_after") == second.toString() })

        addPackage("Pack 4", "rejected")
        // Requests without result_after are first-page loads, so a refresh raises this count.
        val before = state.requests("GET", "api/v1/my/stickers").count { it.param("result_after") == null }
        compose.onAllNodes(hasScrollToIndexAction() and hasAnyDescendant(hasText("Pack 3"))).onLast()
            .performTouchInput { swipeDown(startY = top, endY = bottom) }
        compose.waitForText("Pack 4")
        val after = state.requests("GET", "api/v1/my/stickers").count { it.param("result_after") == null }
        // Only an increase is required, not an exact count.
        assertTrue(after > before)
        page.close()
    }
}
