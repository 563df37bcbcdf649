/*
 * Checks how DeepLinkLoaderActivity routes VIEW links. Each link's activity is built through
 * resume and the main looper is drained. The started activity, plus the routing intents it
 * carries, is then compared by class name and extras. Whether the app counts as running comes from
 * a faked app task with a splash base and a main-page top. With no task, an incomplete import link
 * restarts from the splash screen; with one, an unknown link only brings the task forward. The
 * import link is also followed into the sticker list to see its downloads arrive.
 */
package com.linecorp.caldanor.gallery

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import backend.stub.StoredFile
import app.caldanor.routing.getRoutingIntents
import com.google.firebase.analytics.FirebaseAnalytics
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.DeepLinkLoaderActivity
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.activity.SplashActivity
import com.linecorp.caldanor.activity.StickerListActivity
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowToast

/**
 * Compared with each started intent's component class name, so these are kept as full class names.
 */
private const val MAIN_PAGE = "com.linecorp.caldanor.activity.MainPageActivity"
private const val STICKER_LIST = "com.linecorp.caldanor.activity.StickerListActivity"
private const val VIDEO_TIME_RANGE = "com.linecorp.caldanor.editor.activity.VideoTimeRangeSelectionActivity"

/** The app's task as the activity manager reports it: running, with the main page on top. */
internal fun appTaskRunning(): ActivityManager.AppTask = ShadowAppTask.newInstance().also { task ->
    shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
        baseActivity = ComponentName(app, SplashActivity::class.java)
        topActivity = ComponentName(app, MainPageActivity::class.java)
        isRunning = true
    })
    // The activity manager's task list then holds only this task, whose shadow lets a test check
    // hasMovedToFront.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
}

/** The screens an activity started, in the order the route opens them. */
internal fun startedRoute(): List<Intent> =
    shadowOf(app).nextStartedActivity?.let { listOf(it) + it.getRoutingIntents().orEmpty() }.orEmpty()

/** Opening app content from a link, as another app opens it (VIEW). */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    // Idling the main looper after resume lets the loader finish routing before the test reads
    // what it started.
    private fun open(link: String): DeepLinkLoaderActivity =
        Robolectric.buildActivity(DeepLinkLoaderActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .create().start().resume().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun eachLinkOpensItsScreensOverTheMainPage() {
        HomePage.logIn()
        appTaskRunning()
        val links = mapOf(
            "caldanor://folder" to listOf(MAIN_PAGE),
            "caldanor://folder/new" to listOf(MAIN_PAGE, STICKER_LIST),
            "caldanor://com.linecorp.caldanor/app/folder/42" to listOf(MAIN_PAGE, STICKER_LIST),
            "caldanor://submittedlist" to listOf(MAIN_PAGE),
            "caldanor://selectfile/video" to listOf(MAIN_PAGE, VIDEO_TIME_RANGE),
        )
        // mapValues keeps the links' insertion order, and each loader must be finishing after it
        // routes.
        val routes = links.mapValues { (link, _) ->
            assertTrue(open(link).isFinishing)
            startedRoute()
        }
        assertEquals(links, routes.mapValues { (_, route) -> route.map { it.component!!.className } })
        // The 42 from the link's path becomes the lanviLioId extra of the sticker list. The
        // default of 0 keeps a missing extra from passing.
        assertEquals(42L, routes.getValue("caldanor://com.linecorp.caldanor/app/folder/42")[1].getLongExtra("lanviLioId", 0))
        // The default is -1, so only an extra of 2 passes.
        assertEquals(2, routes.getValue("caldanor://submittedlist")[0].getIntExtra("navigationTarget", -1))
    }

    @Test
    fun anImportLinkDownloadsItsImagesIntoANewFolderUpToItsLimit() {
        HomePage.logIn()
        appTaskRunning()
        val firebase = FirebaseAnalytics.getInstance(app).apply { clearLoggedEvents() }
        // 41 images, one more than the 40 a folder takes.
        val urls = (1..41).map { "https://example.com/$it.png" }
        urls.forEach { TestCaldaNorApp.backend.state.externalImages[it] = StoredFile(pngBytes(), "image/png") }
        // The URLs are separated by a comma and an encoded space. The sticker list's uriList must
        // still equal the 41 URLs as given.
        open("caldanor://import?urls=${urls.joinToString(",%20")}&referrer=partner")
        val route = startedRoute()
        assertEquals(listOf(MAIN_PAGE, STICKER_LIST), route.map { it.component!!.className })
        assertEquals(urls.map(Uri::parse), route[1].getParcelableArrayListExtra("uriList", Uri::class.java))
        assertEquals("partner", route[1].getStringExtra("referrer"))
        val event = firebase.loggedEvents.single { it.params.getString("action") == "import_image" }.params
        // The logged count is 41, every link, though only 40 become stickers.
        assertEquals("41", event.getString("image_count"))
        assertEquals("partner", event.getString("service_referrer"))

        // Each image comes through the backend's external_image; a folder takes 40 stickers.
        ActivityScenario.launch<StickerListActivity>(route[1]).use {
            // A one-minute deadline, idling 100 ms per round, for the downloads to finish.
            val end = System.currentTimeMillis() + 60_000
            while (stickerCounts() != listOf(40) && System.currentTimeMillis() < end) HomePage.idle(100)
            assertEquals(listOf(40), stickerCounts())
        }
    }

    @Test
    fun anIncompleteLinkSaysSoAndAnUnknownOneOnlyShowsTheApp() {
        // Not running: an import link without its referrer starts the app over, with the error.
        open("caldanor://import?urls=https://example.com/a.png")
        // No app task was faked in this test, so the app counts as not running.
        assertEquals(listOf(SplashActivity::class.java.name), startedRoute().map { it.component!!.className })
        assertEquals(app.getString(resources.R.string.deepLinkError), ShadowToast.getTextOfLatestToast())

        // Running: an unknown link brings the app's task to the front, quietly.
        ShadowToast.reset()
        val task = appTaskRunning()
        open("caldanor://nowhere/else")
        assertTrue(shadowOf(task).hasMovedToFront())
        assertEquals(emptyList<Intent>(), startedRoute())
        // Toasts were reset above, so null here means the unknown link showed none.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
