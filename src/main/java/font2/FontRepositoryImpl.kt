/*
 * Keeps a local font store in step with a remote font list and serves the fonts in sorted order.
 * getFonts takes a mutex and clears the in-memory sorted set. It then syncs from the service by
 * deleting stored fonts absent remotely, creating new ones and updating changed ones, and reloads
 * every stored font into the set. Reading the store also resets the downloaded flag of any font
 * marked downloaded whose file is missing, unless a feature flag skips that check. downloadFont
 * saves the license, if there is one, and the font file, then marks the font downloaded;
 * deleteFont and updateFont clear that mark.
 */
package font2

import app.camera.FeatureFlags
import app.lifecycle.SchedulerProvider
import app.realm.dao.RealmDao
import app.realm.mapper.copyToFontObject
import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.realm.`object`.FontObject
import font.FontStorage
import logging.CompositeLogger
import logging.LogTag
import java.util.TreeSet
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.Logger2

class FontRepositoryImpl(
    private val suspendableFontDao: RealmDao<FontObject, Font>,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val fontFileManager: FontStorage,
) : FontRepository {

    /**
     * Fonts are ordered by sortOrder, then by id, so two fonts with equal sortOrder are both kept.
     */
    private val sortedFonts: TreeSet<Font> = TreeSet { font1, font2 ->
        font1.sortOrder.compareTo(font2.sortOrder).takeIf { it != 0 } ?: font1.id.compareTo(font2.id)
    }

    /**
     * Serializes getFonts so that one call's clear and addAll cannot interleave with another's on
     * the shared set.
     */
    private val sortedFontsMutex = Mutex()

    private suspend fun deleteObsoleteLocalItems(remoteFonts: List<Font>) = withContext(SchedulerProvider.backup()) {
        // Stored fonts whose identity is absent from the fetched list are removed.
        val remoteIdentities = remoteFonts.map { it.identity }
        // Reading through getAllFonts may also reset downloaded flags as a side effect.
        val localFonts = getAllFonts()
        val obsoleteFonts = localFonts.filterNot { it.identity in remoteIdentities }
        // Each font has its own try block, so a failure is logged and the remaining obsolete fonts
        // are still processed.
        for (font in obsoleteFonts) {
            try {
                suspendableFontDao.deleteById(font.identity)
                fontFileManager.deleteFont(font.id)
                fontFileManager.deleteLicense(font.id)
            } catch (e: Exception) {
                Logger2.d("Unable to delete obsolete Font($font) Error = $e")
                CompositeLogger.error(
                    throwable = e,
                    message = "Failed to delete obsolete fonts id ${font.id} name ${font.name}",
                    logTag = LogTag.FONT_OPERATION_ERROR
                )
            }
        }
    }

    private suspend fun getAllFonts(): List<Font> = withContext(SchedulerProvider.backup()) {
        suspendableFontDao.query { }.map { fontObj ->
            if (FeatureFlags.skipDownloadedFileCheck.not()) {
                if (fontObj.downloaded && !fontFileManager.hasFontFile(fontObj.id)) {
                    CompositeLogger.warn(
                        message = "Font source file missing: ${fontObj.id}, path: ${fontFileManager.getFontPath(fontObj.id)}",
                        logTag = LogTag.FONT_DOWNLOADED_STATE_INTEGRITY_ERROR
                    )
                    updateFontDownloaded(fontObj.id, false)
                    fontObj.copy(downloaded = false)
                } else {
                    fontObj
                }
            } else {
                fontObj
            }
        }
    }

    /**
     * The local downloaded flag is not compared, so download state alone never marks a font as
     * changed.
     */
    private fun isFontChanged(localFont: Font, remoteFont: Font): Boolean {
        return localFont.dataUrl != remoteFont.dataUrl ||
                localFont.previewUrl != remoteFont.previewUrl ||
                localFont.sortOrder != remoteFont.sortOrder ||
                localFont.name != remoteFont.name ||
                localFont.size != remoteFont.size ||
                localFont.licenseUrl != remoteFont.licenseUrl ||
                localFont.copyright != remoteFont.copyright ||
                localFont.id != remoteFont.id ||
                localFont.provider != remoteFont.provider
    }

    // First: fonts not stored yet; second: stored fonts whose remote data changed.
    private suspend fun partitionFontList(remoteFonts: List<Font>): Pair<List<Font>, List<Font>> = withContext(SchedulerProvider.backup()) {
        // Keyed by id; associateBy keeps the last font when ids repeat.
        val localFonts = getAllFonts().associateBy { it.id }
        val addList = mutableListOf<Font>()
        val tmpUpdateList = mutableListOf<Font>()
        for (remoteFont in remoteFonts) {
            if (!localFonts.containsKey(remoteFont.id)) {
                addList.add(remoteFont)
            } else {
                tmpUpdateList.add(remoteFont)
            }
        }
        val updateList = mutableListOf<Font>()
        // Example: remote ids 1, 2, 3 and local ids 2, 3, where only font 3 has a different name,
        // give an add list of [1] and an update list of [3].
        for (remoteFont in tmpUpdateList) {
            localFonts[remoteFont.id]?.let { localFont ->
                if (isFontChanged(localFont, remoteFont)) {
                    updateList.add(remoteFont)
                }
            }
        }
        addList to updateList
    }

    private suspend fun syncFontFromRemote() = withContext(SchedulerProvider.io()) {
        // The network fetch happens before any local change, so if it throws, the store is left
        // untouched.
        val remoteFonts = suspendableCaldaNorService.getFontsV2().toFontList()
        withContext(SchedulerProvider.backup()) {
            // Obsolete fonts are deleted first, so the partition reads only fonts that still exist
            // remotely.
            deleteObsoleteLocalItems(remoteFonts)
            val (newFonts, changedFonts) = partitionFontList(remoteFonts)
            newFonts.forEach { font ->
                suspendableFontDao.createObject { fontObject, _ -> fontObject.copyToFontObject(font) }
            }
            changedFonts.forEach { font ->
                suspendableFontDao.update(font.id) { fontObject, _ -> fontObject.copyToFontObject(font) }
            }
        }
    }

    private suspend fun updateFontDownloaded(id: Long, isDownloaded: Boolean) = withContext(SchedulerProvider.backup()) {
        suspendableFontDao.update(id) { fontObject, realm ->
            fontObject.downloaded = isDownloaded
        }
    }

    /**
     * Only clears the downloaded flag; no files are removed here.
     */
    override suspend fun deleteFont(fontId: Long) = updateFontDownloaded(fontId, false)

    /**
     * Clears the flag first, then removes the font and license files, and keeps the record for a
     * later download.
     */
    override suspend fun updateFont(font: Font) {
        updateFontDownloaded(font.id, false)
        withContext(SchedulerProvider.io()) {
            fontFileManager.deleteFont(font.id)
            fontFileManager.deleteLicense(font.id)
        }
    }

    override suspend fun getDownloadedFonts(): List<Font> = getAllFonts().filter { it.downloaded }

    override suspend fun downloadFont(font: Font) = withContext(SchedulerProvider.io()) {
        font.licenseUrl?.let { licenseUrl ->
            fontFileManager.saveLicense(suspendableCaldaNorService.getDataFromUrl(licenseUrl), font.id)
        }
        fontFileManager.saveFont(suspendableCaldaNorService.getDataFromUrl(font.dataUrl), font.id)
        // If the coroutine was cancelled after the files were saved, the flag stays false.
        if (isActive) {
            updateFontDownloaded(font.id, true)
        }
    }

    /**
     * The comparator orders by sortOrder, then by id, so sortOrder 1 with id 3 comes before
     * sortOrder 1 with id 5. The set is rebuilt under the lock, and a list copy is returned.
     */
    override suspend fun getFonts(): List<Font> = sortedFontsMutex.withLock { withContext(SchedulerProvider.io()) {
        sortedFonts.clear()
        syncFontFromRemote()
        // The result is awaited at once, so the stored fonts are loaded before addAll runs.
        val remote = async { getAllFonts() }
        sortedFonts.addAll(remote.await())
        sortedFonts.toList()
    } }
}
