/*
 * Exercises the rows of the debug tool activity, which is launched directly by class name after
 * logging in. Each test checks what its row does to app preferences, the stub backend, the
 * repositories, or the intents the tool starts. Rows are reached through the private tap, which
 * first scrolls the screen's scrollable container to the row and then idles the app so that
 * background work finishes. started reads the intent the click produced from the activity's
 * shadow. State set up before open is read back after the taps, and the backend stub is reset
 * after every test.
 */
package com.linecorp.caldanor.account

import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.caldanor.repository.FeatureFlagStore
import app.config.BuildConfig
import app.camera.recorder.FeatureFlagSettingViewModel
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.caldanor.activity.DebugToolActivity
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.storedFolderNames
import com.linecorp.caldanor.model.FeatureFlagItem
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.StickerType
import backend.stub.StoredFile
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The debug tool, started as the settings screen's DEBUG entry starts it, and each of its rows. */
@RunWith(RobolectricTestRunner::class)
class DebugToolTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = Account.app
    private val prefs get() = app.component.appPreferences

    @After
    fun resetBackend() = Account.state.reset()

    /**
     * The explicit class name gives the intent a component without referencing the activity from
     * the settings screen. Idling afterwards lets the first composition finish before any node
     * lookup.
     */
    private fun open(): ActivityScenario<DebugToolActivity> {
        HomePage.logIn()
        return ActivityScenario.launch<DebugToolActivity>(
            Intent().setClassName(app, "com.linecorp.caldanor.activity.DebugToolActivity")
        ).also { HomePage.idle() }
    }

    private fun tap(text: String) {
        // Rows outside the viewport may be absent from the semantics tree until scrolled to, so
        // onNodeWithText below could otherwise find nothing. This requires exactly one node with a
        // scroll-to action.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
        HomePage.idle()
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each call sees only what its
     * own tap started. If the row started nothing, the `!!` makes the test fail here.
     */
    private fun ActivityScenario<DebugToolActivity>.started(row: String): Intent {
        tap(row)
        var next: Intent? = null
        onActivity { next = shadowOf(it).nextStartedActivity }
        return next!!
    }

    /**
     * Only the newest toast counts: the wait passes once the latest toast's text equals text
     * exactly.
     */
    private fun waitForToast(text: String) = HomePage.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun showsDeviceInfoAndTheTokensToCopy() {
        open().use {
            // The device-info rows include the default time zone id, so its presence shows that
            // this section was rendered.
            compose.onNodeWithText(TimeZone.getDefault().id).assertExists()
            tap("Show LCM access token")
            val token = app.component.accountManager.accessToken
            compose.onNodeWithText(token).assertExists()
            // Copy must put exactly the shown token into the first item of the primary clip.
            compose.onNodeWithText("Copy").performClick()
            val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(token, clipboard.primaryClip!!.getItemAt(0).text)

            tap("Show firebase message device token")
            // This waits rather than asserting at once, because the token text may appear only
            // after the tap's idle has returned.
            HomePage.waitUntil { compose.onAllNodesWithText(FirebaseMessaging.getInstance().token.result).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun opensTheScreensItLists() {
        open().use { tool ->
            fun component(row: String) = tool.started(row).component!!.className
            val myInformation = tool.started("Open MyInformationActivity in edit mode")
            assertEquals("com.linecorp.caldanor.activity.MyInformationActivity", myInformation.component!!.className)
            assertTrue(myInformation.getBooleanExtra("shouldAutomaticallyEnterEditMode", false))
            assertEquals("com.linecorp.caldanor.activity.EditAuthorNameActivity", component("Open EditAuthorNameActivity"))
            val afterSale = tool.started("Show after sale screen of paid sticker package")
            assertEquals("com.linecorp.caldanor.activity.AfterSaleSettingDoneActivity", afterSale.component!!.className)
            assertTrue(afterSale.getBooleanExtra("packageHasRevenueShare", false))
            // The video row's launch data must carry a GalleryConfig.ForAnimatedSticker whose
            // lanviLio has stickerType ANIMATION. The cast fails for any other config.
            val video = tool.started("Pick video to open editor")
                .getParcelableExtra("KEY_LAUNCH_DATA", PickGalleryMediaLaunchData::class.java)!!.galleryConfig
            assertEquals(StickerType.ANIMATION, (video as GalleryConfig.ForAnimatedSticker).lanviLio.stickerType)
            assertEquals("com.linecorp.caldanor.editor.sample.SampleProjectImportActivity", component("Import Project to open editor"))
            assertEquals("com.linecorp.caldanor.animatedsticker.activity.ApngEncoderTestActivity", component("Show APNG Encoder Test page"))

            // This row is checked by the title text it shows rather than through started.
            tap("Open Feature Flag")
            compose.onNodeWithText("FeatureFlag Settings").assertExists()
        }
    }

    @Test
    fun aFeatureFlagIsToggledInItsStoreAndOnTheList() {
        // mutableMapOf keeps insertion order, so getFeatureFlags below lists useFusionLcs before
        // showDebugBorder.
        val flags = mutableMapOf("useFusionLcs" to false, "showDebugBorder" to false)
        // A map-backed FeatureFlagStore lets the view model's writes be read back directly, with
        // no stored preferences involved.
        val store = object : FeatureFlagStore {
            override fun getFeatureFlags() = flags.map { FeatureFlagItem(it.key, null, it.value) }
            override fun setFeatureFlag(name: String, value: Boolean) { flags[name] = value }
            override fun reset() = Unit
        }
        val viewModel = FeatureFlagSettingViewModel(store)
        // Lets the view model's initial load finish before the toggle.
        HomePage.idle()

        viewModel.setFeatureFlagValue("showDebugBorder", true)
        HomePage.idle()

        assertEquals(true, flags["showDebugBorder"])
        val shown = (viewModel.uiStateFlow.value as FeatureFlagSettingViewModel.UiState.Success).settingItemStateList
        // In map order, toggling showDebugBorder turns the shown values into [false, true];
        // useFusionLcs stays false.
        assertEquals(listOf(false, true), shown.map { it.value })
    }

    @Test
    fun togglesAndResetsTheStoredFlags() {
        // These are preset to non-default values so that the reset rows visibly change them: every
        // tutorial flag starts false, and the dialog timestamp starts at 5 but must be 0
        // afterwards.
        prefs.shouldShowTopTutorial = false
        prefs.shouldShowHomeTutorial = false
        prefs.shouldShowImageToAnimationTutorial = false
        prefs.shouldShowZenreTiaGuideline = false
        prefs.oaDialogLastShownTimestamp = 5L
        open().use {
            tap("Toggle detected object bounding box display")
            assertTrue(prefs.shouldShowDetectedObjectBoundingBox)
            // The bounding-box row shows its new value as the text "true".
            compose.onNodeWithText("true").assertExists()
            tap("Force inferred user country be Japan")
            assertTrue(prefs.shouldForceInferredUserCounterBeJapanForDebug)

            tap("Reset all tutorials")
            // Waiting for the toast ensures the reset has run before the flags are read.
            waitForToast("Reset Done, please restart the app")
            assertTrue(prefs.shouldShowTopTutorial && prefs.shouldShowHomeTutorial && prefs.shouldShowImageToAnimationTutorial)
            assertEquals(0L, prefs.oaDialogLastShownTimestamp)
            tap("Reset guideline show-once flag")
            assertTrue(prefs.shouldShowZenreTiaGuideline)
        }
    }

    @Test
    fun aFakedLastLaunchTimeLetsTheReminderPostNow() {
        // Sets up a folder with five sticker images before the tool opens; the reminder posted
        // later runs with this content present.
        val folder = createFolder("Cats")
        repeat(5) { onMain { app.component.stickerImageRepository.createStickerImage(folder, "/s/$it.png", "/p/$it").await() } }
        // Seconds and milliseconds are cleared because the pickers set only the date, hour and
        // minute. For example, 12:34:56.789 eight days ago becomes 12:34:00.000, which lets the
        // stored timestamp equal timeInMillis exactly.
        val eightDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -8); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        open().use {
            tap("Set last launch time")
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                updateDate(eightDaysAgo.get(Calendar.YEAR), eightDaysAgo.get(Calendar.MONTH), eightDaysAgo.get(Calendar.DAY_OF_MONTH))
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // The time picker appears after the date picker's OK, so idling here makes it the
            // latest dialog.
            HomePage.idle()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
                updateTime(eightDaysAgo.get(Calendar.HOUR_OF_DAY), eightDaysAgo.get(Calendar.MINUTE))
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            HomePage.idle()
            assertEquals(eightDaysAgo.timeInMillis, prefs.lastLaunchTimestamp)

            // With the last launch eight days back, pushing the notification must post at least
            // one notification, which the wait polls for.
            tap("Push local notification")
            val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            HomePage.waitUntil { notifications.allNotifications.isNotEmpty() }
        }
    }

    @Test
    fun sendsADebugLogToTheCollector() {
        open().use {
            tap("Sending a debug log to remote")
            // The debug message must reach the stub's log collector; the wait matches any log
            // whose text contains it.
            HomePage.waitUntil { Account.state.logs.any { it.toString().contains("This is a debug message") } }
        }
    }

    @Test
    fun aBrokenAccessTokenIsReplacedByTheNextCall() {
        open().use {
            // The row replaces the stored token with "INVALID".
            tap("Invalid LCM access token")
            assertEquals("INVALID", app.component.accountManager.accessToken)

            // A single backend call with the broken token must leave the account manager holding
            // the token that the stub currently issues.
            runBlocking { app.component.suspendableCaldaNorService.getSeller(fallback = "true") }

            assertEquals(Account.state.currentAccessToken, app.component.accountManager.accessToken)
        }
    }

    @Test
    fun padsTheFoldersToTheLimitAndDeletesThePadding() {
        createFolder("Cats")
        open().use {
            tap("Pad sticker folders to the limit")
            waitForToast("Stickers created.")
            // Padding groups are recognised by their marker name; 100 of them must exist.
            val padding = onMain { app.component.lanviLioRepository.getAllStickerGroupsAsync() }.filter { it.name == "##TEMP##PADDING##" }
            assertEquals(100, padding.size)
            // Summed over all 100 padding groups, the image count must be 4000.
            assertEquals(4000, padding.sumOf { app.component.stickerImageRepository.countStickerImagesInGroup(it.id) })

            tap("Delete padding stickers")
            waitForToast("Stickers deleted.")
            // Deleting the padding must remove only the marked groups, so the user's "Cats" folder
            // is the only one left.
            assertEquals(listOf("Cats"), storedFolderNames())
        }
    }

    @Test
    fun deletesTheDownloadedFramesAndTheirUsage() {
        // The frame image and its mask are served from the stub's files, at the URLs that the
        // ObdeNex below points to.
        Account.state.files["frames/1.png"] = StoredFile(byteArrayOf(1), "image/png")
        Account.state.files["frames/1_mask.png"] = StoredFile(byteArrayOf(2), "image/png")
        val base = BuildConfig.API_BASE_URL
        val frame = ObdeNex(1, listOf(StickerType.STATIC), "Frame", base + "files/frames/1.png", base + "files/frames/1_mask.png", "", 1, 1)
        val store = app.component.obdeNexStore
        // Runs the store calls on the main thread, because the store is used there.
        onMain { store.saveObdeNex(frame); store.getObdeNexUsage(frame.id) }
        // Precondition: exactly one downloaded frame, so the emptiness checks below mean
        // something.
        assertEquals(1, onMain { store.getDownloadedObdeNex() }.size)
        open().use {
            tap("Delete all downloaded decoframes")
            // Downloaded frames and their usage history are cleared by two separate rows; each row
            // is waited on before the next tap.
            HomePage.waitUntil { onMain { store.getDownloadedObdeNex() }.isEmpty() }
            tap("Delete obdenex history")
            HomePage.waitUntil { onMain { store.getObdeNexUsagesByType(null) }.isEmpty() }
        }
    }
}
