/*
 * Runs as a WorkManager job that decides whether to show one local notification about the user's
 * sticker groups once the app has gone unopened for at least a threshold number of days. doWork
 * checks the time since the last launch, then builds an ordered candidate list in
 * getLocalNotificationCandidates. That list comes from groups not yet requested for review, each
 * classified by its image count and filtered against notification types already pushed for it. At
 * most the first candidate is flagged for display, and every candidate is then saved so later runs
 * skip it. All coroutines are children of one SupervisorJob, which onStopped cancels.
 */
package com.linecorp.caldanor.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.linecorp.caldanor.model.LocalNotificationType
import com.linecorp.caldanor.model.PushedLocalNotification
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import io.realm.RealmQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger2
import app.prefs.AppPreferences
import push.PushNotificationUtil
import app.campaign.PushedLocalNotificationRepository
import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.lifecycle.SchedulerProvider
import java.util.concurrent.TimeUnit

/**
 * The constructor takes repositories beyond Context and WorkerParameters, so WorkManager's default
 * reflection-based factory cannot build it; a custom WorkerFactory has to supply them.
 */
internal class LocalPushNotificationWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val pushedLocalNotificationRepository: PushedLocalNotificationRepository,
    private val pushNotificationUtil: PushNotificationUtil,
    private val userPreference: AppPreferences,
) : Worker(context, workerParameters), CoroutineScope {

    /**
     * The parent of every coroutine here, including the runBlocking in doWork, so cancelling it in
     * onStopped reaches work in progress.
     */
    private val job = SupervisorJob()
    override val coroutineContext = job

    /**
     * Falls back to 7 when the enqueuing request put no such key in its input data.
     */
    fun getThresholdDays(): Int {
        return inputData.getInt("localNotificationThresholdDays", 7)
    }

    private fun millisToDays(millis: Long): Long = TimeUnit.MILLISECONDS.toDays(millis)

    private fun shouldPushNotification(): Boolean {
        // toDays truncates, so a last launch 7.9 days ago counts as 7 and passes the default
        // threshold, while 6.99 days counts as 6 and does not.
        val days = millisToDays(System.currentTimeMillis() - userPreference.lastLaunchTimestamp)
        return getThresholdDays() <= days
    }

    /**
     * coroutineScope waits for its child before returning, so the Deferred handed back has already
     * completed and the caller's await only unwraps it.
     */
    private suspend fun getLanviLioObjectsAreNotRequestedReviewAsync() = coroutineScope {
        async(SchedulerProvider.instance.backup()) {
            groupRepository.getAllLanviLioObjectListAsync("updatedAt") { filterNotRequestedReview(this) }
        }
    }

    private suspend fun getStickerGroupsAreNotPushedLocalNotificationAsync(
        type: LocalNotificationType,
        groupObjects: List<LanviLioObject>
    ) = coroutineScope {
        async(SchedulerProvider.instance.backup()) {
            groupRepository.getAllStickerGroupsAsync("updatedAt") { filterNotPushed(groupObjects, type, this) }
        }
    }

    /**
     * This is launched straight on the worker's scope and awaited at once inside mapNotNull, so
     * groups are counted one at a time.
     */
    private fun getStickerImageCountAsync(
        lanviLioObject: LanviLioObject
    ) = async(SchedulerProvider.instance.backup()) {
        imageRepository.countStickerImagesInGroup(lanviLioObject.id)
    }

    private fun hasCreatedAnyStickerAsync() = async(SchedulerProvider.instance.backup()) {
        imageRepository.countStickerImages() > 0
    }

    private suspend fun hasPushedNotificationOfNeedToCreateGroupAsync() = coroutineScope {
        async(SchedulerProvider.instance.backup()) {
            pushedLocalNotificationRepository.getPushedLocalNotifications {
                filterNeedToCreateGroup(it)
            }.isNotEmpty()
        }
    }

    /**
     * coroutineScope returns only after the save finishes, so saves run one after another and the
     * returned Job is already complete.
     */
    private suspend fun logPushedLocalNotification(
        pushedLocalNotification: PushedLocalNotification
    ) = coroutineScope {
        launch(SchedulerProvider.instance.backup()) {
            pushedLocalNotificationRepository.savePushedLocalNotification(pushedLocalNotification)
        }
    }

    /**
     * Order of the result is type-based candidates by ascending severity value, then
     * NEED_TO_CREATE_GROUP last; only index 0 can end up flagged.
     */
    private suspend fun getLocalNotificationCandidates() = coroutineScope {
        val localNotificationCandidates = ArrayList<PushedLocalNotification>()
        val lanviLioObjects = getLanviLioObjectsAreNotRequestedReviewAsync().await()

        // Pairs each unreviewed group with a type from its image count, e.g. 6 images gives
        // NEED_SOME_MORE_STICKERS, 8 or more READY_FOR_SALE, 0 gives nothing.
        val localNotificationTypesWithLanviLioObjects =
            lanviLioObjects.mapNotNull { lanviLioObject ->
                val imageCount = getStickerImageCountAsync(lanviLioObject).await()
                // Groups without any sticker image get no notification type.
                val notificationTypeForCount = when (imageCount) {
                    in 8..Int.MAX_VALUE -> LocalNotificationType.READY_FOR_SALE
                    in 5 until 8 -> LocalNotificationType.NEED_SOME_MORE_STICKERS
                    in 1 until 5 -> LocalNotificationType.CREATED_FEW_STICKERS
                    else -> null
                }
                notificationTypeForCount?.let { localNotificationType ->
                    localNotificationType to lanviLioObject
                }
            }
        // The sort is stable and groupBy keeps first-seen key order, so types come out smallest
        // severity first, and groups keep their fetched order within each type.
        localNotificationTypesWithLanviLioObjects.sortedWith(SeverityComparator()).groupBy(
            keySelector = { (localNotificationType) -> localNotificationType },
            valueTransform = { (_, lanviLioObject) -> lanviLioObject }
        ).forEach { (localNotificationType, groupObjects) ->
            val stickerGroupsAreNotPushedLocalNotification =
                getStickerGroupsAreNotPushedLocalNotificationAsync(
                    localNotificationType,
                    groupObjects
                ).await()
            if (stickerGroupsAreNotPushedLocalNotification.isNotEmpty()) {
                stickerGroupsAreNotPushedLocalNotification.forEach { lanviLio ->
                    localNotificationCandidates.add(
                        PushedLocalNotification(
                            localNotificationType,
                            lanviLio
                        )
                    )
                }
            }
        }

        // Since doWork saves every candidate, once this type has been stored, later runs no longer
        // add it.
        if (!hasPushedNotificationOfNeedToCreateGroupAsync().await()) {
            localNotificationCandidates.add(
                PushedLocalNotification(
                    LocalNotificationType.NEED_TO_CREATE_GROUP
                )
            )
        }

        if (localNotificationCandidates.isNotEmpty()) {
            // If the first candidate is a group type, it is flagged and the list returned without
            // checking sticker counts.
            val selectedNotification = localNotificationCandidates[0]
            if (selectedNotification.localNotificationType != LocalNotificationType.NEED_TO_CREATE_GROUP) {
                selectedNotification.isNotified = true
                return@coroutineScope localNotificationCandidates.toList()
            }
            // Reached only when no group candidate exists, so NEED_TO_CREATE_GROUP heads the list;
            // it is flagged only when no sticker image exists in any group.
            selectedNotification.isNotified = !hasCreatedAnyStickerAsync().await()
        }
        localNotificationCandidates.toList()
    }

    /**
     * Compares only severity, so pairs of equal severity keep their input order under sortedWith.
     */
    private class SeverityComparator :
        Comparator<Pair<LocalNotificationType, LanviLioObject?>> {
        override fun compare(
            o1: Pair<LocalNotificationType, LanviLioObject?>,
            o2: Pair<LocalNotificationType, LanviLioObject?>,
        ): Int = compareValues(o1.first.severity, o2.first.severity)
    }

    private fun filterNotRequestedReview(
        query: RealmQuery<LanviLioObject>
    ) {
        // Keeps only groups whose review has not been requested.
        query.equalTo("isRequestedReview", false)
    }

    private fun filterNotPushed(
        groupObjects: List<LanviLioObject>,
        type: LocalNotificationType,
        query: RealmQuery<LanviLioObject>
    ) {
        // Restricts the query to the groups classified under the given type.
        query.`in`("id", groupObjects.map { it.id }.toTypedArray())
        // not() negates the next condition, dropping groups that already link to a pushed record
        // of this type.
        query.not().equalTo("pushedLocalNotifications.localNotificationTypeId", type.id)
    }

    private fun filterNeedToCreateGroup(
        query: RealmQuery<*>
    ) {
        query.equalTo("localNotificationTypeId", LocalNotificationType.NEED_TO_CREATE_GROUP.id)
    }

    override fun onStopped() {
        super.onStopped()
        // Cancelling the shared job makes the blocked runBlocking in doWork throw
        // CancellationException, which the catch there turns into Result.failure.
        coroutineContext.cancel()
        Logger2.info("[Worker] stopped.")
    }

    /**
     * When eight or more stickers are created.
     *
     * @see [LocalNotificationType.READY_FOR_SALE]
     *
     * When five to seven stickers are created.
     *
     * @see [LocalNotificationType.NEED_SOME_MORE_STICKERS]
     *
     * When one to four stickers are created.
     *
     * @see [LocalNotificationType.CREATED_FEW_STICKERS]
     *
     */
    override fun doWork(): Result {
        Logger2.info("[Worker] doWork")
        try {
            // Skipping still reports success, tagged SKIPPED, so WorkManager does not retry.
            if (!shouldPushNotification()) {
                Logger2.info("[Worker] finished. Did not push notification because condition is not fulfilled.")
                return Result.success(
                    Data.Builder()
                        .putString("result_success_type", "SKIPPED").build()
                )
            }
            // runBlocking holds the worker's background thread until candidates are chosen, shown
            // and saved.
            val sentPushedLocalNotifications = runBlocking(job) {
                val localNotificationCandidates = getLocalNotificationCandidates()

                // Only the first flagged candidate is shown; if no contents are produced, nothing
                // is displayed, yet it is still saved below.
                localNotificationCandidates.firstOrNull { it.isNotified }?.let { pushedLocalNotification ->
                    pushedLocalNotification.localNotificationType.toLocalNotificationContents(
                        context,
                        pushedLocalNotification.lanviLio
                    )?.let { contents ->
                        pushNotificationUtil.showNotification(contents)
                        Logger2.info("[Worker] Pushed selected local notification candidate: $pushedLocalNotification")
                    }
                }

                // Every candidate is saved, not only the shown one, so the next run's filters
                // exclude each of these group and type pairs.
                val logJobs = localNotificationCandidates.map {
                    Logger2.info("[Worker] Logging pushed local notification. $it")
                    logPushedLocalNotification(it)
                }
                logJobs.joinAll()
                localNotificationCandidates
            }

            // Both arrays line up by index with the candidate list; a candidate without a group,
            // such as NEED_TO_CREATE_GROUP, gets 0L as its group id.
            return Result.success(
                Data.Builder()
                    .putString("result_success_type", "SENT")
                    .putIntArray(
                        "result_local_notification_type_id",
                        sentPushedLocalNotifications.map { it.localNotificationType.id }.toIntArray()
                    )
                    .putLongArray(
                        "result_sticker_group_id",
                        sentPushedLocalNotifications.map { it.lanviLio?.id ?: 0L }.toLongArray()
                    )
                    .build()
            ).also {
                Logger2.info("[Worker] finished.")
            }
        } catch (e: Exception) {
            // Any exception, including cancellation from onStopped, ends the run as a failure with
            // no output data.
            Logger2.error(e, "[Worker] Failed to do a work.")
            return Result.failure()
        }
    }

    companion object
}
