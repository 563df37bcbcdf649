package com.linecorp.caldanor.packaging

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.activity.PackageEndActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitForText
import com.linecorp.caldanor.home.ShadowReviewManagerFactory
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.nextStartedActivity
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.viewmodel.SubmittedPackageStatusViewModel
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.R as AppR

/** A package opens from the submitted list: its status and stickers, its store and information pages; a failed load offers a reload. */
@RunWith(RobolectricTestRunner::class)
class PackageStatusTest {
    /**
     * The activities are launched by ActivityScenario, so the rule only finds and waits on their
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Clears the shared backend state and the review counter, so neither count nor packages carry
     * over to the next test.
     */
    @After
    fun reset() {
        state.reset()
        // The submitted tab asks for a review of the package on sale.
        ShadowReviewManagerFactory.launched = 0
    }

    private fun string(id: Int) = app.getString(id)

    /**
     * Clicks text on this status screen and returns the intent the click started.
     */
    private fun ActivityScenario<PackageEndActivity>.tapAndNext(text: String): Intent {
        compose.onNodeWithText(text).performClick()
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent from its queue, so the first one
        // found is kept and not overwritten by a later null.
        waitUntil { onActivity { next = next ?: shadowOf(it).nextStartedActivity }; next != null }
        return next!!
    }

    @Test
    fun openASubmittedPackageItsStoreAndInformationPages() {
        // The status and home screens need a logged-in user.
        HomePage.logIn()
        HomePage.quietPopups()
        Packaging.prepareBackend()
        // The store link the backend returns; the app appends "&_from=lcm" to it, and since the
        // link already has a query, the parameter joins with "&".
        val link = "http://127.0.0.1:18080/stickershop/product?id=7"
        // addPackage returns the new package's id; tier 10015 is priced "120 yen" by
        // prepareBackend, which the screen shows below.
        val onSale = state.addPackage("""{"status":"ready_for_sale","tier":10015,"image_count":8,"web_store_permalink":"$link",
            "meta":[{"language":"en","title":"Sleepy cats","description":"Cats that sleep all day"}]}""")
        // The status_message is what the rejected screen shows as the reason.
        val rejected = state.addPackage("""{"status":"rejected","status_message":"The images are blurred","image_count":8,
            "meta":[{"language":"en","title":"Blurred cats","description":""}]}""")

        // The submitted list's item opens the package's status screen.
        val home = HomePage.launch(HomePage.navigator.tabIntentFactory.newIntentRedirectToMyPageTab())
        compose.waitForText("Sleepy cats")
        compose.onNodeWithText("Sleepy cats").performClick()
        var intent: Intent? = null
        // Polls home's started activities the same way tapAndNext does, keeping the first intent
        // found.
        waitUntil { intent = intent ?: home.nextStartedActivity(); intent != null }
        // Home is closed before the status screen is launched on its own.
        home.close()
        assertEquals(PackageEndActivity::class.java.name, intent!!.component?.className)
        // The id travels as a Long extra; the default of -1 would fail the check.
        assertEquals(onSale, intent!!.getLongExtra("stickerPackageId", -1))

        // Launches the status screen from the intent the list item built.
        ActivityScenario.launch<PackageEndActivity>(intent).use { end ->
            compose.waitForText(string(AppR.string.package_status_ready_for_sale))
            compose.waitForText("Cats that sleep all day")
            compose.waitForText("120 yen")
            var viewModel: SubmittedPackageStatusViewModel? = null
            end.onActivity { viewModel = ViewModelProvider(it)[SubmittedPackageStatusViewModel::class.java] }
            // The view model comes from the activity's ViewModelProvider, and uiState.first()
            // reads its current state; the eight images match the package's image_count.
            assertEquals(8, runBlocking { viewModel!!.uiState.first() }.stickerPackageInfo!!.stickerImageList.size)

            // The store page opens in the browser, marked as coming from the app; Share hands the same link on.
            val store = end.tapAndNext(string(AppR.string.title_store))
            // The store opens as a plain view intent of the marked link.
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("$link&_from=lcm", store.dataString)
            val share = end.tapAndNext(string(AppR.string.shareText))
            // Share wraps a send intent in a chooser; the inner intent in EXTRA_INTENT carries the
            // marked link as text.
            assertEquals(Intent.ACTION_CHOOSER, share.action)
            // The typed getParcelableExtra overload needs a newer API level, so the deprecated one
            // is used here.
            @Suppress("DEPRECATION")
            assertEquals("$link&_from=lcm", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }

        // A rejected package leads to the tutorial page and to its information page in the app's browser.
        ActivityScenario.launch<PackageEndActivity>(HomePage.navigator.profileIntentFactory.createProfileIntent(rejected)).use { end ->
            compose.waitForText(string(AppR.string.package_status_rejected))
            compose.waitForText("The images are blurred")
            // Resubmitting on a rejected package opens the tutorial page of rejected_tutorial_url.
            val tutorial = end.tapAndNext(string(AppR.string.resubmit))
            assertEquals(Intent.ACTION_VIEW, tutorial.action)
            assertEquals(string(AppR.string.rejected_tutorial_url), tutorial.dataString)
            val information = end.tapAndNext(string(AppR.string.openRejectionMessageText))
            @Suppress("DEPRECATION")
            assertEquals(Uri.parse("http://127.0.0.1:18080/stickershop/product?id=$rejected"), information.getParcelableExtra<Uri>("Uri"))
        }
    }

    @Test
    fun aPackageThatFailsToLoadShowsTheErrorScreenAndReloads() {
        HomePage.logIn()
        Packaging.prepareBackend()
        ActivityScenario.launch<PackageEndActivity>(HomePage.navigator.profileIntentFactory.createProfileIntent(999)).use {
            compose.waitForText(string(AppR.string.reload))
            // Adding the package under the same id lets the reload find it.
            state.addPackage("""{"id":999,"status":"in_review","image_count":8,"meta":[{"language":"en","title":"Late cats","description":""}]}""")
            compose.onNodeWithText(string(AppR.string.reload)).performClick()
            // The reload shows the in-review status and title of the package added after the
            // failure.
            compose.waitForText(string(AppR.string.package_status_in_review))
            compose.waitForText("Late cats")
        }
    }
}
