/*
 * Seeds the test backend with a seller, one campaign and one deco sticker category whose sticker
 * list is a JSON file served by the backend. It logs in without screens, then starts
 * androidx.startup and a splash so the process comes to the front. It then waits for the
 * sticker-list file to be fetched, checks that the seller endpoint was called, and waits until
 * campaign 5 is in the local store.
 */
package com.linecorp.caldanor

import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.linecorp.caldanor.activity.SplashActivity
import com.linecorp.linesdk.auth.LineLoginApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** When the app comes to the front logged in, it loads account, campaigns and deco stickers. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val state get() = TestCaldaNorApp.backend.state

    @After
    fun resetBackend() = state.reset()

    @Test
    fun resumeLoadsAccountCampaignsAndDecoStickersIntoTheLocalStore() {
        state.seller = state.obj("""{"id":1,"language":"en","country_or_region":"JP","can_edit":true}""")
        // The campaign can be registered and sold in JP, the same area as the seller's
        // country_or_region.
        state.campaigns += state.obj(
            """{"id":5,"title":"Spring","description":"","introduction_url":"","registrable_area_codes":["JP"],
            "sellable_area_codes":["JP"],"starts_on":"2026-01-01T00:00:00Z","ends_on":"2027-01-01T00:00:00Z",
            "starts_registration_on":"2026-01-01T00:00:00Z","ends_registration_on":"2027-01-01T00:00:00Z"}"""
        )
        // The category's sticker_list_url points at this file, so the sync needs a second request
        // to reach the stickers; the first wait looks for that request.
        state.putJsonFile("decos/7.json", """{"deco_sticker_list":[{"id":70,"thumbnail_url":"","image_url":""}]}""")
        state.decoStickerCategories += state.obj(
            """{"id":7,"icon_url":"","sticker_list_url":"${TestCaldaNorApp.backend.fileUrl("decos/7.json")}"}"""
        )
        runBlocking {
            val channel = app.getString(res.R.string.line_channel_id)
            app.component.accountManager.creatorsMarketLogin(LineLoginApi.getLoginResultFromIntent(LineLoginApi.getLoginIntent(app, channel)))
        }

        // The process lifecycle (androidx.startup) follows the activities; the app comes to the front.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.linecorp.caldanor.androidx-startup")
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        // Only the file fetch is waited on; the seller request is then asserted at once, without a
        // wait of its own.
        waitUntil { state.requests("GET", "files/decos/7.json").isNotEmpty() }
        assertTrue(state.requests("GET", "api/v1/my/seller").isNotEmpty())
        // Storing the campaign can finish after its request, so it gets a separate wait before it
        // is read.
        waitUntil { app.component.campaignRepository.findByApiId(app.component.realm, 5) != null }
        val campaign = app.component.campaignRepository.findByApiId(app.component.realm, 5)
        assertEquals("Spring", campaign?.title)
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }
}
