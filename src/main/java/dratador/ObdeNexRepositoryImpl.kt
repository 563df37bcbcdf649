/*
 * Keeps deco frames in step across three stores: frame records in a Realm DAO, frame and mask
 * image files in an ObdeNexCache, and usage records in a usage DAO. Saving downloads both images
 * at once and then upserts the record with its downloaded flag set. Fetching categories first
 * syncs the server list into the local records, then reports a frame as downloaded only if all its
 * cached files still exist, clearing the stored flag when they do not. Database work runs on
 * SchedulerProvider's backup() context, while network and sync work runs on ioDispatcher.
 */
package dratador

import app.config.BuildConfig
import app.framecache.ObdeNexCache
import app.lifecycle.SchedulerProvider
import logging.Logger2 as Logger
import app.realm.dao.RealmDao
import app.sticker.usecase.SuspendableSyncDataUseCase
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexCategory
import com.linecorp.caldanor.model.ObdeNexUsage
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.realm.`object`.ObdeNexObject
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class ObdeNexRepositoryImpl(
    private val suspendableObdeNexDao: RealmDao<ObdeNexObject, ObdeNex>,
    private val obdeNexUsageDao: ObdeNexUsageDao,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val obdeNexFileManager: ObdeNexCache,
    private val ioDispatcher: CoroutineDispatcher,
) : ObdeNexStore {

    /**
     * The upsert runs only if the coroutine is still active, so a cancelled save never marks a
     * frame downloaded; a failed download throws out of the coroutineScope before reaching it.
     */
    override suspend fun saveObdeNex(obdeNex: ObdeNex) = withContext(ioDispatcher) {
        downloadObdeNexImages(obdeNex)
        if (this@withContext.isActive) {
            upSertDownloadedObdeNex(obdeNex)
        }
    }

    override suspend fun getObdeNexUsagesByType(stickerType: StickerType?): List<ObdeNexUsage> {
        return obdeNexUsageDao.getObdeNexUsages(stickerType, limit = MAX_USAGE_COUNT)
    }

    /**
     * Only the downloaded flag is cleared; the frame record and any cached files are kept.
     */
    override suspend fun deleteObdeNex(obdeNexId: Long) {
        setObdeNexDownloaded(obdeNexId, false)
    }

    /**
     * Cached files are deleted as well as the flag being cleared, so the next saveObdeNex fetches
     * fresh images.
     */
    override suspend fun updateObdeNex(obdeNex: ObdeNex) {
        setObdeNexDownloaded(obdeNex.id, false)
        obdeNexFileManager.deleteFrame(obdeNex.id)
    }

    override suspend fun getObdeNexCategories(type: StickerType?): List<ObdeNexCategory> {
        return withContext(ioDispatcher) {
            // The type name is lowercased with Locale.ROOT for the request; a null type is passed
            // on as null.
            val obdeNexCategoryList = suspendableCaldaNorService.getObdeNexWithCategory(type?.name?.lowercase(Locale.ROOT))
            // A sync failure is logged and the server list is still returned, but
            // CancellationException is rethrown so that cancellation still stops the coroutine.
            try {
                syncDecoFramesWithLocal(obdeNexCategoryList, type)
            } catch (cancellationException: CancellationException) {
                throw cancellationException
            } catch (exception: Exception) {
                Logger.e(exception, "Failed to sync deco frames locally; proceeding with server data.")
            }
            // This is read after the sync, so it reflects any records the sync changed; a Set
            // makes each membership test below cheap.
            val downloadedFrameIds = getDownloadedObdeNex(type).map { it.id }.toSet()

            return@withContext obdeNexCategoryList.mapNotNull { obdeNexCategory ->
                val filteredFrames =
                    if (type == null) obdeNexCategory.decoFrames else obdeNexCategory.decoFrames.filter { it.isStickerTypeSupported(type) }

                val updatedFrames = filteredFrames.map { obdeNex ->
                    if (obdeNex.id in downloadedFrameIds && !BuildConfig.IS_TEST_BUILD) {
                        val allDownloadedFileExists = obdeNexFileManager.hasAllFiles(obdeNex.id)
                        if (!allDownloadedFileExists) {
                            // The stale flag is cleared in storage too, so later
                            // getDownloadedObdeNex calls stop listing this frame.
                            setObdeNexDownloaded(obdeNexId = obdeNex.id, downloaded = false)
                        }
                        obdeNex.copy(downloaded = allDownloadedFileExists)
                    } else {
                        obdeNex
                    }
                }
                // Categories left without frames are dropped, for example a category whose frames
                // all lack support for the requested type.
                if (updatedFrames.isNotEmpty()) {
                    obdeNexCategory.copy(decoFrames = updatedFrames)
                } else {
                    null
                }
            }
        }
    }

    override suspend fun getDownloadedObdeNex(type: StickerType?): List<ObdeNex> {
        return withContext(SchedulerProvider.instance.backup()) {
            val allDecoFrames = suspendableObdeNexDao.query { }

            // Captured once, so every frame's availability is judged against the same instant.
            val now = Iso8601DateTime.now

            val downloadedMatchingFrames = allDecoFrames
                .let { frames -> if (type != null) frames.filter { it.isStickerTypeSupported(type) } else frames }
                .filter { it.isAvailableToUser(now) && it.downloaded }

            // Results are ordered newest updatedAt first.
            return@withContext downloadedMatchingFrames.sortedByDescending { it.updatedAt }
        }
    }

    override suspend fun getObdeNexUsage(frameId: Long): ObdeNexUsage? {
        // An existing record gets its recently-used time set to now, and that call's result is
        // returned; otherwise a new record is created for frameId.
        return if (obdeNexUsageDao.get(frameId) != null) {
            obdeNexUsageDao.updateRecentlyUsedAt(frameId, System.currentTimeMillis())
        } else {
            obdeNexUsageDao.create(frameId)
        }
    }

    /**
     * Only usage records are removed; frame records and cached files stay.
     */
    override suspend fun clearDecoFrames() = obdeNexUsageDao.deleteAll()

    /**
     * Frame and mask downloads run concurrently. Inside coroutineScope, a failure in either
     * cancels the other and is rethrown by the scope.
     */
    private suspend fun downloadObdeNexImages(frame: ObdeNex) = coroutineScope {
        val downloadedFlag = async {
            val obdeNex = suspendableCaldaNorService.getDeco(frame.frameUrl)
            obdeNexFileManager.writeResponse(
                responseBody = obdeNex,
                obdeNexId = frame.id,
                type = ObdeNexCache.FrameType.FRAME,
            )
        }
        val maskDownloadedFlag = async {
            val decoMask = suspendableCaldaNorService.getDecoMask(frame.maskUrl)
            obdeNexFileManager.writeResponse(
                responseBody = decoMask,
                obdeNexId = frame.id,
                type = ObdeNexCache.FrameType.MASK,
            )
        }

        joinAll(downloadedFlag, maskDownloadedFlag)
    }

    private suspend fun getLocalObdeNexList(type: StickerType?) = withContext(SchedulerProvider.instance.backup()) {
        val allDecoFrames = suspendableObdeNexDao.query { }
        return@withContext if (type != null) {
            allDecoFrames.filter { it.isStickerTypeSupported(type) }
        } else {
            allDecoFrames
        }
    }

    private suspend fun setObdeNexDownloaded(obdeNexId: Long, downloaded: Boolean) {
        withContext(SchedulerProvider.instance.backup()) {
            suspendableObdeNexDao.update(obdeNexId) { obdeNexObject, _ -> obdeNexObject.downloaded = downloaded }
        }
    }

    private suspend fun syncDecoFramesWithLocal(obdeNexCategoryList: List<ObdeNexCategory>, type: StickerType?) {
        // Frames from all categories are flattened into one list for the sync.
        val allDecoFrames = mutableListOf<ObdeNex>().apply {
            obdeNexCategoryList.forEach { obdeNexCategory ->
                addAll(obdeNexCategory.decoFrames)
            }
        }
        val deletedDecoFrames = mutableListOf<ObdeNex>()
        // The local list uses the same type filter as the remote one, so frames of other types are
        // not mistaken for deletions. Each deleted frame is recorded and its cached files are
        // removed.
        SuspendableSyncDataUseCase(
            dao = suspendableObdeNexDao,
            ioDispatcher = ioDispatcher,
            getRemoteItemList = { if (type != null) allDecoFrames.filter { it.isStickerTypeSupported(type) } else allDecoFrames },
            getLocalItemList = { getLocalObdeNexList(type) },
            doOnSyncDataDeleted = {
                deletedDecoFrames.add(it)
                obdeNexFileManager.deleteFrame(it.id)
            },
        ).syncDataFromServer()

        // Usage records for all deleted frames are removed in one batch.
        if (deletedDecoFrames.isEmpty()) return
        Logger.i("Delete the usage of deleted frames from local")
        obdeNexUsageDao.delete(deletedDecoFrames.map { it.id })
    }

    private suspend fun upSertDownloadedObdeNex(frame: ObdeNex) {
        withContext(SchedulerProvider.instance.backup()) {
            // The first block copies every field from frame and sets the flag. The second only
            // sets the flag, leaving the stored fields as they are.
            suspendableObdeNexDao.insertOrUpdate(
                id = frame.id,
                { obdeNexObject, realm ->
                    obdeNexObject.updateWithMappedObject(frame, realm)
                    obdeNexObject.downloaded = true
                },
                { obdeNexObject, _ ->
                    obdeNexObject.downloaded = true
                },
            )
        }
    }

    companion object {
        /**
         * Caps how many usage records getObdeNexUsagesByType asks the DAO for.
         */
        private const val MAX_USAGE_COUNT = 100L
    }
}
