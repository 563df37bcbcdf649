package com.linecorp.caldanor.home

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.home.HomePage.get
import com.linecorp.caldanor.home.HomePage.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.R
import app.resources.R as CommonR

/** The empty submitted tab shows what the seller still lacks, and its button goes there. */
@RunWith(RobolectricTestRunner::class)
class SellerStatusEmptyPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val state get() = HomePage.state
    private val app get() = HomePage.app
    private val navigator get() = HomePage.navigator

    @After
    fun resetBackend() = state.reset()

    /** Opens the submitted tab, taps the empty page's button and returns the screen it starts. */
    private fun tapEmptyPageButton(buttonText: Int): Intent? {
        val page = HomePage.launch(navigator.tabIntentFactory.newIntentRedirectToMyPageTab())
        compose.waitForText(app.getString(buttonText))
        // Screens the page started by itself (the login check's) are not the button's.
        while (page.get { shadowOf(it).nextStartedActivity } != null) Unit
        compose.onNodeWithText(app.getString(buttonText)).performClick()
        HomePage.idle()
        return page.get { shadowOf(it).nextStartedActivity }.also { page.close() }
    }

    @Test
    fun notSellerAndNoCreatorNameOpenTheirRegistrationScreens() {
        HomePage.logIn()
        HomePage.quietPopups()
        // No seller record at the backend.
        assertEquals(navigator.myInformationIntentFactory.createMyInformationIntent(true).component,
            tapEmptyPageButton(R.string.my_stickers_register_seller_button)?.component)

        // A seller without a creator name.
        state.seller = state.obj("{}")
        assertEquals(navigator.editAuthorNameIntentFactory.createEditAuthorNameIntent().component,
            tapEmptyPageButton(R.string.my_stickers_create_author_name_button)?.component)
    }

    @Test
    fun emailNotVerifiedAsksAgainUntilVerifiedThenGoesOn() {
        HomePage.logIn()
        HomePage.quietPopups()
        state.sellerStatus = state.obj("""{"status":"EmailNotVerified","reason_code":null,"reason":null}""")
        val page = HomePage.launch(navigator.tabIntentFactory.newIntentRedirectToMyPageTab())
        val verify = app.getString(R.string.my_stickers_verify_email_button)
        compose.waitForText(verify)
        compose.onNodeWithText(verify).performClick()
        compose.waitForText(app.getString(caldanor.R.string.email_not_verified_dialog_title))
        compose.onNodeWithText(app.getString(CommonR.string.dismissButton)).performClick()

        // Verified now; the seller still has no creator name, so the button goes on to that screen.
        state.sellerStatus = null
        state.seller = state.obj("{}")
        compose.onNodeWithText(verify).performClick()
        HomePage.waitUntil { page.get { shadowOf(it).peekNextStartedActivity() } != null }
        assertEquals(navigator.editAuthorNameIntentFactory.createEditAuthorNameIntent().component,
            page.get { shadowOf(it).nextStartedActivity }.component)
        page.close()
    }

    @Test
    fun notLoggedInOpensTheLoginScreen() {
        HomePage.quietPopups()
        val started = tapEmptyPageButton(R.string.my_stickers_refresh_button)
        assertEquals(navigator.loginIntentFactory.createLoginIntent(false).component, started?.component)
    }
}
