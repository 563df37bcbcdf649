/*
 * Runs a worker class on a repeating schedule that starts at a chosen time of day. A PeriodicWork
 * stores the interval and initial delay, and enqueue sends a one-time InitialDelayWorker with
 * those values and the worker class name as input data. Once its delay elapses, that worker builds
 * the periodic request for the named class and enqueues it, passing the same input data on.
 * scheduleDailyAt sets a 24-hour interval and a delay to the next wanted time before calling
 * enqueue.
 */
package com.linecorp.caldanor.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import logging.Logger2
import java.util.Calendar
import java.util.concurrent.TimeUnit

class PeriodicWork(
    private val context: Context,
    private val workerClass: Class<out ListenableWorker>,
    private val tag: String,
) {

    companion object {
        /**
         * Calculate the number of milliseconds from the time of [calendar] until the next
         * [startHour]:[startMinute]:[startSecond] of the day.
         */
        fun millisUntil(
            startHour: Int = 0,
            startMinute: Int = 0,
            startSecond: Int = 0,
            calendar: Calendar = Calendar.getInstance()
        ): Long {
            // Milliseconds within the current second are not read, so the result can be off by
            // less than one second.
            val nowHour = calendar.get(Calendar.HOUR_OF_DAY)
            val nowMinute = calendar.get(Calendar.MINUTE)
            val nowSecond = calendar.get(Calendar.SECOND)
            val millisToNextMinute = TimeUnit.SECONDS.toMillis(60L - nowSecond)
            val millisToNextHour = TimeUnit.MINUTES.toMillis(60L - nowMinute)
            // The three parts sum to the time left until midnight: at 10:30:20 they are 12h59m,
            // 30m and 40s, together 13h29m40s. At hour 0 the sum is negative, e.g. -30m20s at
            // 0:30:20, and the day added below lifts it to 23h29m40s.
            val millisToNextDay =
                TimeUnit.HOURS.toMillis((24L - nowHour) % 24) - TimeUnit.HOURS.toMillis(1) - TimeUnit.MINUTES.toMillis(
                    1
                )
            // Adding a whole day keeps the total positive before the modulo; with a 9:00:00 target
            // at 10:30:20 it gives 13h29m40s + 9h = 22h29m40s. Being exactly at the target yields
            // 0, not a full day.
            return (millisToNextDay +
                    millisToNextMinute + millisToNextHour +
                    TimeUnit.DAYS.toMillis(1) +
                    (TimeUnit.SECONDS.toMillis(startSecond.toLong()) +
                            TimeUnit.MINUTES.toMillis(startMinute.toLong()) +
                            TimeUnit.HOURS.toMillis(startHour.toLong()))) %
                    TimeUnit.DAYS.toMillis(1)
        }
    }

    /**
     * Unique name of the delay stage, kept apart from the periodic work, whose unique name is the
     * plain tag.
     */
    private val workName = "${tag}_periodic_work_initial_delay_worker"

    /**
     * interval for the repeated work
     */
    private var repeatIntervalMs = TimeUnit.MINUTES.toMillis(15)
    /**
     * Stays 0 unless scheduleDailyAt sets it, so a direct enqueue starts the delay stage at once
     * with the 15-minute interval.
     */
    private var initialDelayMs: Long = 0L

    private var delayedForTesting: Boolean = false

    /**
     * Schedules a [PeriodicWork] with initial [startHour] [startMinute] [startSecond].
     *
     * @param startHour The initial hour (0 to 23).
     * @param startMinute The initial minute (0 to 59).
     * @param startSecond The initial second (0 to 59).
     * @param randomDelayRangeMs A range for random delay in milliseconds.
     *     Does not delay if null
     */
    fun scheduleDailyAt(
        startHour: Int = 0,
        startMinute: Int = 0,
        startSecond: Int = 0,
        randomDelayRangeMs: LongRange? = null
    ) {
        // Both fields must be set before enqueue, which copies them into the request.
        repeatIntervalMs = TimeUnit.DAYS.toMillis(1) // Daily 24 hours
        // A non-null range is sampled on each call; an empty range makes random() throw.
        val randomDelayMs = randomDelayRangeMs?.random() ?: 0L
        initialDelayMs = millisUntil(startHour, startMinute, startSecond) + randomDelayMs
        enqueue()
    }

    fun enqueue() {
        // The delay worker gets its settings only through this data, because WorkManager creates
        // InitialDelayWorker itself rather than from this object.
        val data = Data
            .Builder()
            .putString("workerClass", workerClass.name)
            .putString("tag", tag)
            .putLong("repeatIntervalMillis", repeatIntervalMs)
            .putBoolean("isDelayedForTesting", delayedForTesting)
            .build()

        val initialDelayWorkRequest = OneTimeWorkRequest.Builder(InitialDelayWorker::class.java)
            .addTag(tag)
            .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
            .setInputData(data)
            .build()

        // KEEP drops this request while unfinished work of the same name exists, so calling again
        // before the delay ends changes neither the delay nor the interval.
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.KEEP,
                initialDelayWorkRequest
            )
    }

    class InitialDelayWorker(
        context: Context,
        workerParameters: WorkerParameters
    ) : Worker(context, workerParameters) {
        override fun doWork(): Result {
            Logger2.debug("[Worker] doWork")
            try {
                // A missing key makes the cast to String throw, and an unknown class name makes
                // Class.forName throw; both reach the catch and fail the work.
                val workerClassName = inputData.getString("workerClass") as String
                val tag = inputData.getString("tag") as String
                // Falls back to 15 minutes when the key is absent.
                val repeatIntervalMillis =
                    inputData.getLong("repeatIntervalMillis", TimeUnit.MINUTES.toMillis(15))
                val isDelayedForTesting = inputData.getBoolean("isDelayedForTesting", false)

                @Suppress("UNCHECKED_CAST")
                val workerClass =
                    Class.forName(workerClassName) as Class<out ListenableWorker>

                // The received input data is passed on whole, so the periodic worker sees the same
                // keys, including workerClass and tag.
                val periodicWorkRequest = PeriodicWorkRequest.Builder(
                    workerClass,
                    repeatIntervalMillis,
                    TimeUnit.MILLISECONDS
                )
                    .addTag(tag)
                    .setInputData(inputData)
                    .build()

                if (isDelayedForTesting) {
                    runBlocking {
                        delay(150L)
                    }
                }

                // The unique name is the tag, as for the delay worker. KEEP leaves an existing
                // periodic work of that name, and its interval, untouched.
                WorkManager
                    .getInstance(applicationContext)
                    .enqueueUniquePeriodicWork(
                        tag,
                        ExistingPeriodicWorkPolicy.KEEP,
                        periodicWorkRequest
                    )

                if (isDelayedForTesting) {
                    runBlocking {
                        delay(150L)
                    }
                }

                Logger2.info(
                    "[Worker] Enqueue a periodic work. " +
                            "workerClassName: $workerClassName, " +
                            "tag: $tag, " +
                            "repeatIntervalMillis $repeatIntervalMillis"
                )

                // Success ends this one-time work; from here on the repeating runs come from the
                // periodic request.
                return Result.success()
            } catch (e: Exception) {
                Logger2.error(e, "[Worker] Fail to enqueue a periodic work.")
                return Result.failure()
            }
        }
    }
}
