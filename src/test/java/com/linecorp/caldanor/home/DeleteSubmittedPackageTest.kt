/*
 * Checks that a package on the submitted tab can be swiped away only when it was rejected. The
 * delete dialog's confirm then removes that package from the fake backend and from the list. The
 * backend is seeded with a seller, an author name and two packages, one approved and one rejected,
 * before the tab is launched. The requests log shows that exactly one DELETE was sent, naming the
 * rejected package's id.
 */
package com.linecorp.caldanor.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.linecorp.caldanor.home.HomePage.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A rejected package swiped away on the submitted tab is deleted at the backend once confirmed. */
@RunWith(RobolectricTestRunner::class)
class DeleteSubmittedPackageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The same backend state that HomePage sets up, reset after each test.
     */
    private val state get() = HomePage.state

    @After
    fun resetBackend() = state.reset()

    @Test
    fun confirmedDeletionRemovesThePackageFromTheBackend() {
        HomePage.logIn()
        HomePage.quietPopups()
        state.seller = state.obj("{}")
        state.authorNames += state.obj("""{"language":"en","name":"Kit"}""")
        // addPackage returns the id the backend gives the package, and the assertions below use
        // it.
        val kept = state.addPackage("""{"status":"approved","meta":[{"language":"en","title":"Kept","description":""}]}""")
        val rejected = state.addPackage("""{"status":"rejected","meta":[{"language":"en","title":"Refused","description":""}]}""")

        val page = HomePage.launch(HomePage.navigator.tabIntentFactory.newIntentRedirectToMyPageTab())
        // The rejected title appearing means the whole list has loaded.
        compose.waitForText("Refused")
        val app = HomePage.app
        val deleteTitle = app.getString(com.linecorp.usersticker.R.string.delete_title)
        // Only a rejected package can be swiped away.
        compose.onNodeWithText("Kept").performTouchInput { swipeLeft() }
        // The idle gives a dialog time to open, so its absence counts.
        HomePage.idle(500)
        assertTrue(compose.onAllNodesWithText(deleteTitle).fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("Refused").performTouchInput { swipeLeft() }
        compose.waitForText(deleteTitle)
        compose.onNodeWithText(app.getString(com.linecorp.usersticker.R.string.delete_confirm)).performClick()

        // The backend is checked first, because the list updates only after the request has been
        // made.
        HomePage.waitUntil { !state.packages.containsKey(rejected) }
        HomePage.waitUntil { compose.onAllNodesWithText("Refused").fetchSemanticsNodes().isEmpty() }
        // One DELETE in total, to the rejected package's path.
        assertEquals(listOf("DELETE /api/v1/my/stickers/$rejected"), state.requests("DELETE").map { it.toString() })
        assertTrue(state.packages.containsKey(kept))
        // Launched outside use, so the page is closed by hand.
        page.close()
    }
}
