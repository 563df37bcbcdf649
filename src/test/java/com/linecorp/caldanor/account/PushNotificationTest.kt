/*
 * Exercises the app's push handling: server messages and new tokens handed to
 * FirebasePushNotificationService, and the daily reminder worker run through WorkManager. The
 * service is built and started directly with the intent, in the way Firebase would deliver it.
 * Results are read from the shadow NotificationManager's posted list, from the device tokens the
 * fake backend stores, and from the worker's WorkInfo output. Several results arrive on other
 * threads, so the tests poll with waitUntil instead of asserting at once. Backend state is reset
 * after each test.
 */
package com.linecorp.caldanor.account

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.createFolder
import com.linecorp.caldanor.home.onMain
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.service.FirebasePushNotificationService
import com.linecorp.caldanor.worker.LocalPushNotificationWorker
import com.linecorp.caldanor.worker.PeriodicWork
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx3.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes from the server, the device token and the daily reminder. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val app get() = HomePage.app
    /**
     * A getter, so each read returns the current list of notifications posted so far, which the
     * polling loops depend on.
     */
    private val posted: List<Notification>
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @After
    fun resetBackend() = TestCaldaNorApp.backend.state.reset()

    /** Starts the service as Firebase does, with the intent that carries a message or a token. */
    private fun deliver(intent: Intent) {
        // A fresh service is built on every call, so each delivery runs onCreate and then
        // onStartCommand with the given intent.
        Robolectric.buildService(FirebasePushNotificationService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun serverPushPostsTheLocalisedNotificationWithItsDeepLink() {
        // The message carries one JSON title and body for each language key; the assertions below
        // expect the en entry to be posted.
        deliver(Intent(FirebaseMessagingService.ACTION_RECEIVE)
            .putExtra("notificationId", "42")
            .putExtra("url", "caldanor://stickers?tab=1")
            .putExtra("en", """{"title":"New frames","body":"Try them today"}""")
            .putExtra("ja", """{"title":"新しいフレーム","body":"使ってみよう"}"""))

        HomePage.waitUntil { posted.isNotEmpty() }
        val notification = posted.single()
        assertEquals("New frames", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Try them today", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        val deepLink = shadowOf(notification.contentIntent).savedIntent
        assertEquals("caldanor://stickers?tab=1&link=serverPush&notificationId=42", deepLink.dataString)
    }

    @Test
    fun aNewTokenIsRegisteredWithTheBackend() {
        HomePage.logIn()
        // The token is read straight from the task's result, which requires the task to be
        // complete already in this setup.
        val token = FirebaseMessaging.getInstance().token.result

        // The app starts listening to its events on a background thread, so the token's message is
        // delivered again until the app has heard it.
        HomePage.waitUntil {
            deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token))
            TestCaldaNorApp.backend.state.deviceTokens.contains(token)
        }
    }

    /**
     * Enqueues a single run of the reminder worker and polls until its state is finished
     * (succeeded, failed or cancelled), then returns that final WorkInfo. Each get() blocks on
     * WorkManager's future.
     */
    private fun runDailyReminder(): WorkInfo {
        val request = OneTimeWorkRequest.Builder(LocalPushNotificationWorker::class.java).build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        waitUntil { workManager.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        return workManager.getWorkInfoById(request.id).get()!!
    }

    @Test
    fun dailyReminderPostsTheTypeThatTheStickerCountGives() {
        val folder = createFolder("Cats")
        // Five stickers go into the one folder, and each creation is awaited before the next
        // begins.
        repeat(5) { onMain { app.component.stickerImageRepository.createStickerImage(folder, "/s/$it.png", "/p/$it").await() } }
        // The last launch was eight days ago, past the one-week window; the next test stays inside
        // it at six days.
        app.component.appPreferences.lastLaunchTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)

        val info = runDailyReminder()

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals("SENT", info.outputData.getString("result_success_type"))
        val notification = posted.single()
        // Title and body are chosen by the sticker count. The body check only looks for the digit
        // 3 somewhere in the text.
        assertEquals(app.getString(resources.R.string.caldaNorPush1Text1), notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertTrue(notification.extras.getString(NotificationCompat.EXTRA_TEXT)!!.contains("3"))
    }

    @Test
    fun dailyReminderStaysQuietWhenTheAppWasUsedWithinAWeek() {
        createFolder("Dogs")
        // Six days since the last launch: the worker is expected to report SKIPPED and post
        // nothing.
        app.component.appPreferences.lastLaunchTimestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)

        val info = runDailyReminder()

        assertEquals("SKIPPED", info.outputData.getString("result_success_type"))
        assertTrue(posted.isEmpty())
    }

    @Test
    fun eachTagOfOneWorkerGetsItsOwnPeriodicWork() {
        val workManager = WorkManager.getInstance(app)
        val tags = listOf("reminder_a", "reminder_b")
        // The two PeriodicWork objects use the same worker class and differ only by tag. The wait
        // passes only once every tag has work with periodicity info, so if one tag's work replaced
        // the other's, the wait would time out.
        tags.forEach { PeriodicWork(app, LocalPushNotificationWorker::class.java, it).enqueue() }

        waitUntil { tags.all { tag -> workManager.getWorkInfosByTag(tag).get().any { it.periodicityInfo != null } } }
    }
}
