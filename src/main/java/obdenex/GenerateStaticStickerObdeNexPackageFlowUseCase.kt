package obdenex

import android.net.Uri
import android.util.Size
import com.linecorp.caldanor.model.ObdeNex
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.ConcurrentHashMap

/**
 * Generates a static sticker deco frame package by performing multiple operations on a list of image URIs.
 *
 * This class encapsulates the business logic to run a decoration operation over a predefined number of items,
 * concurrently controlled and exposed as a Flow of processing statuses.
 */
class GenerateStaticStickerObdeNexPackageFlowUseCase {

    /**
     * Launches one coroutine per item to process the decoFrames based on image URI, deco frames, canvas size, applied frame IDs, and the coroutine collection block.
     *
     * @param scope The coroutine scope to launch jobs.
     * @param totalCount The total number of items to process.
     * @param mutex The semaphore limiting how many items are processed at once.
     * @param uris The list of image URIs.
     * @param decoFrames The list of deco frames.
     * @param canvasSize The size of the canvas where the decoFrames is applied.
     * @param appliedFrameIds A ConcurrentHashMap.KeySetView<Long, Boolean> for applied frame IDs.
     * @param collectBlock The block that receives a function to update the item statuses.
     */
    suspend fun obdeNexLaunchLoop(
        scope: CoroutineScope,
        totalCount: Int,
        mutex: Semaphore,
        uris: List<Uri>,
        decoFrames: List<ObdeNex>,
        canvasSize: Size,
        appliedFrameIds: ConcurrentHashMap.KeySetView<Long, Boolean>,
        collectBlock: suspend (updateState: (items: List<ItemStatus>) -> Unit) -> Unit
    ) {
        // Returns as soon as all jobs are launched, without waiting for them. A zero or negative
        // totalCount launches nothing.
        repeat(totalCount) { index ->
            scope.launch {
                // Each index gets its own coroutine.
                obdeNexJob(
                    mutex = mutex,
                    index = index,
                    uris = uris,
                    decoFrames = decoFrames,
                    canvasSize = canvasSize,
                    appliedFrameIds = appliedFrameIds,
                    collectBlock = collectBlock
                )
            }
        }
    }

    private suspend fun obdeNexJob(
        mutex: Semaphore,
        index: Int,
        uris: List<Uri>,
        decoFrames: List<ObdeNex>,
        canvasSize: Size,
        appliedFrameIds: ConcurrentHashMap.KeySetView<Long, Boolean>,
        collectBlock: suspend (updateState: (items: List<ItemStatus>) -> Unit) -> Unit
    ) {
        // Every job is launched at once but waits here for a permit, so the semaphore's permit
        // count caps how many items run together; the permit is returned even if processing throws
        // or is cancelled.
        mutex.withPermit {
            processItemOrErrorOf(
                index = index,
                uris = uris,
                decoFrames = decoFrames,
                canvasSize = canvasSize,
                appliedFrameIds = appliedFrameIds,
                collectBlock = collectBlock
            )
        }
    }

    /**
     * Returns the total number of sticker images.
     */
    suspend fun totalStickerCountBlock(): Int {
        return imageRepository.getTotalImageCount()
    }

    /**
     * Updates the item statuses under the lock and sends the resulting status.
     */
    suspend fun updateStatusWithLockBlock(
        mutex: Mutex,
        collector: ProducerScope<Status>,
        items: List<ItemStatus>,
        updateStatus: (List<ItemStatus>) -> Unit
    ) {
        // Only the update and snapshot are guarded; sending happens after the lock is released.
        val status = mutex.withLock {
            // Updating and snapshotting under one lock keeps each sent Status in step with the
            // update that produced it.
            updateStatus(items)
            Status(items.toImmutableList())
        }
        // Sending outside the lock means a suspended send, for example on a full channel, never
        // keeps other jobs from updating their status.
        collector.send(status)
    }
}
