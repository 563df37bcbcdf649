/*
 * Stores sticker images as Realm rows keyed by id and grouped by groupId, and wraps reads and
 * writes in RxJava types or a coroutine. Each write pairs Single.create or Completable.create with
 * realm.executeTransactionAsync. The transaction block does the work on the Realm it is given, the
 * success callback emits the captured result, and the error callback forwards the Throwable to the
 * emitter. Creating an image enforces a per-group cap (16 for ANIMATION, 40 otherwise) and a cap
 * of 4000 images overall. Within a group, sortOrder gives the display position, starting at 1.
 * Deleting or replacing an image also removes its image file, its project file and that project's
 * resource directory from disk.
 */
package app.campaign

import app.extension.deleteIfExists
import app.extension.getResourcesDir
import com.linecorp.caldanor.model.CustomStickerUsage
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.realm.`object`.CustomStickerUsageObject
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import sticker.error.DefaultStickerException
import sticker.error.StickerLimitException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import io.realm.kotlin.where
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import realm.extension.createWithNextId
import realm.extension.observeList
import java.io.File
import java.io.IOException

/**
 * Creation rejects an insert when the stored count plus the new images exceeds this value. With
 * 3999 rows, one more is allowed; with 4000 rows, the next insert fails.
 */
private const val TOTAL_IMAGE_LIMIT = 4000

/**
 * realm serves reads outside transactions and starts every async transaction. Realm instances are
 * bound to the thread that opened them, so the suspend read switches to realmDispatcher before it
 * touches realm.
 */
internal class ImageRepositoryImpl(
    val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher,
) : StickerImageRepository {

    /**
     * Matches the "id" field in the Realm the caller passes in and returns the managed object, or
     * null when no row has that id.
     */
    override fun findStickerImageObject(realmDb: Realm, id: Long) =
        realmDb.where<StickerImageObject>()
            .equalTo("id", id)
            .findFirst()

    override fun createStickerImage(
        lanviLio: LanviLio,
        stickerPath: String,
        projectUrl: String,
        creationSource: StickerCreationSource?,
    ): Single<StickerImage> = Single.create {
        // The limit checks run first on the subscribing thread, then again together with the
        // sort-order lookup and the insert inside the async transaction.
        subscribeCreateImage(lanviLio, stickerPath, projectUrl, creationSource, it)
    }

    /**
     * The query and its mapping both run inside the transaction. The live results become plain
     * StickerImage values while they can still be read from that Realm.
     */
    override suspend fun suspendGetAllStickerImages(
        groupId: Long,
        sortFieldName: String,
        sortOrder: Sort,
    ): List<StickerImage> = withContext(realmDispatcher) {
        var result: List<StickerImage>? = null
        realm.executeTransactionAwait {
            result = it.where<StickerImageObject>()
                .equalTo("groupId", groupId)
                .sort(sortFieldName, sortOrder)
                .findAll()
                .map { image -> image.toMappedObject() }
        }
        // result is only assigned inside the transaction block, so it is set whenever
        // executeTransactionAwait returns normally.
        requireNotNull(result)
    }

    /**
     * For example, an ANIMATION group that holds 15 images and adds 1 gives 16 > 16, which is
     * false. With 16 images stored, adding 1 gives 17 > 16, which is true.
     */
    override fun willReachStickerLimit(
        lanviLio: LanviLio,
        additionalCount: Int,
    ): Boolean {
        val limit = groupLimit(lanviLio)
        return countStickerImagesInGroup(lanviLio.id) + additionalCount > limit
    }

    /**
     * Counts rows across all groups. Realm returns the count as a Long, which is narrowed here to
     * Int.
     */
    override fun countStickerImages(): Int =
        realm
            .where<StickerImageObject>()
            .count()
            .toInt()

    /**
     * Sorts the group by ascending sortOrder, so this returns the group's first image, or null
     * when the group is empty.
     */
    override fun queryStickerImageObject(realmDb: Realm, id: Long) =
        realmDb.where<StickerImageObject>()
            .equalTo("groupId", id)
            .sort("sortOrder", Sort.ASCENDING)
            .findAll()
            .firstOrNull()

    override fun deleteStickerImage(id: Long): Completable =
        Completable.create { subscribeDeleteImage(id, it) }

    /**
     * Moves the listed images into lanviLio's group, placing them after the group's current
     * highest sortOrder. The Single emits the target group id.
     */
    override fun insertStickerImages(
        stickerImageList: List<StickerImage>,
        lanviLio: LanviLio,
    ): Single<Long> = Single.create { subscribeMoveImagesToGroup(lanviLio, stickerImageList, it) }

    /**
     * firstOrError takes only the first list emitted by the observation. The result is therefore a
     * one-time snapshot, emitted as single mapped items before completion, not a live stream.
     */
    override fun getAllStickerImages(
        groupId: Long,
        sortFieldName: String,
        sortOrder: Sort,
    ): Observable<StickerImage> = StickerImageObject()
        .observeList(realm, sortFieldName, sortOrder) {
            equalTo("groupId", groupId)
        }
        .firstOrError()
        .flatMapObservable { results -> Observable.fromIterable(results.toList()) }
        .map { it.toMappedObject() }

    override fun updateStickerImages(
        stickerImageList: List<StickerImage>,
    ): Completable = Completable.create { reorderImages(stickerImageList, it) }

    override fun countStickerImagesInGroup(groupId: Long): Int =
        realm
            .where<StickerImageObject>()
            .equalTo("groupId", groupId)
            .count()
            .toInt()

    /**
     * For example, 3998 stored images plus 3 more gives 4001 > 4000, which is true.
     */
    override fun willReachTotalStickerLimit(additionalCount: Int): Boolean {
        return countStickerImages() + additionalCount > TOTAL_IMAGE_LIMIT
    }

    /**
     * Per-group caps: 16 for ANIMATION groups and 40 for every other sticker type.
     */
    private fun groupLimit(lanviLio: LanviLio) = if (lanviLio.stickerType == StickerType.ANIMATION) 16 else 40

    override fun saveStickerImage(stickerImage: StickerImage): Single<StickerImage> = Single
        .create { subscribeUpdateImage(stickerImage, it) }

    private fun reorderImages(
        list: List<StickerImage>,
        emitter: CompletableEmitter,
    ) {
        // One timestamp is taken before the transaction, so every row changed in this reorder gets
        // the same updatedAt.
        val time = System.currentTimeMillis()
        realm.executeTransactionAsync(
            { updateSortOrders(list, time, it) },
            { emitter.onComplete() },
            { emitter.onError(it) },
        )
    }

    private fun updateSortOrders(
        list: List<StickerImage>,
        time: Long,
        realm: Realm,
    ) {
        // The list position becomes the sortOrder: index 0 gets 1, index 1 gets 2, and so on. A
        // row whose sortOrder already matches keeps its updatedAt, so only images that actually
        // moved are marked as changed. Ids with no row are logged and skipped without failing the
        // Completable.
        list.forEachIndexed { index, image ->
            realm.where<StickerImageObject>()
                .equalTo("id", image.id)
                .findFirst()
                ?.apply {
                    val sortOrder = (index + 1).toLong()
                    if (this.sortOrder != sortOrder) {
                        this.sortOrder = sortOrder
                        updatedAt = time
                    }
                } ?: run {
                    Logger.i("cannot move image with id ${image.id}, the image is already deleted")
                }
        }
    }

    /**
     * These pre-checks count through this.realm before any write starts. If either fails, the
     * matching exception is emitted and no transaction is opened. The group cap is checked first,
     * so a full group reports StickerLimitException even when the total cap is also reached.
     */
    private fun subscribeCreateImage(
        lanviLio: LanviLio,
        stickerPath: String,
        projectUrl: String,
        source: StickerCreationSource?,
        emitter: SingleEmitter<StickerImage>,
    ) {
        val groupId = lanviLio.id
        if (willReachStickerLimit(lanviLio)) {
            emitter.onError(StickerLimitException(lanviLio.stickerType.name))
            return
        }
        if (willReachTotalStickerLimit()){
            emitter.onError(DefaultStickerException())
            return
        }

        // The transaction block fills createdImage on Realm's background transaction thread. The
        // success callback reads it only after the block has finished.
        var createdImage: StickerImage? = null
        realm.executeTransactionAsync(
            { createdImage = insertImageObject(stickerPath, nextSortOrderInTransaction(lanviLio, it), groupId, projectUrl, lanviLio, source, it) },
            { emitAddedImage(createdImage, emitter) },
            { emitAddError(emitter, it) },
        )
    }

    /**
     * Repeats both caps against the transaction's own Realm, so rows committed after the pre-check
     * are counted too. An exception thrown here aborts the transaction and reaches emitAddError.
     * The returned sortOrder is the group's highest plus one, not its count plus one: if the
     * highest is 7, the result is 8, and an empty group gets 1.
     */
    private fun nextSortOrderInTransaction(lanviLio: LanviLio, txRealm: Realm): Long {
        val inGroup = txRealm.where<StickerImageObject>().equalTo("groupId", lanviLio.id).count()
        if (inGroup + 1 > groupLimit(lanviLio)) throw StickerLimitException(lanviLio.stickerType.name)
        if (txRealm.where<StickerImageObject>().count() + 1 > TOTAL_IMAGE_LIMIT) throw DefaultStickerException()
        return (findLastInGroup(lanviLio.id, txRealm)?.sortOrder ?: 0L) + 1
    }

    /**
     * The id parameter carries the image path and is stored as imageUrl. createdAt and updatedAt
     * each read the clock separately. A null source leaves both creationSource and
     * creationMetadata null.
     */
    private fun insertImageObject(
        id: String,
        sortOrder: Long,
        groupId: Long,
        projectUrl: String,
        group: LanviLio,
        source: StickerCreationSource?,
        realm: Realm,
    ): StickerImage {
        val newObject = realm
            .createWithNextId(StickerImageObject::class.java)
            .apply {
                imageUrl = id
                this.sortOrder = sortOrder
                createdAt = System.currentTimeMillis()
                updatedAt = System.currentTimeMillis()
                this.groupId = groupId
                this.projectUrl = projectUrl
                stickerType = group.stickerType.name
                creationSource = source?.sourceKey
                creationMetadata = source?.metadata
            }

        return newObject.toMappedObject()
    }

    private fun emitAddedImage(
        createdImage: StickerImage?,
        emitter: SingleEmitter<StickerImage>,
    ) {
        createdImage?.let { emitter.onSuccess(it) }
    }

    private fun emitAddError(emitter: SingleEmitter<StickerImage>, error: Throwable) {
        emitter.onError(error)
    }

    /**
     * If the id has no row, the transaction only logs, and the Completable still completes.
     */
    private fun subscribeDeleteImage(id: Long, emitter: CompletableEmitter) {
        realm.executeTransactionAsync(
            { deleteImageInTransaction(id, it) },
            { completeDelete(emitter) },
            { errorDelete(emitter, it) },
        )
    }

    /**
     * Rows are removed in this order: matching usages of the LcsSticker custom type, then the
     * image row itself, then the files on disk.
     */
    private fun deleteImageInTransaction(id: Long, realm: Realm) {
        val stickerImage = realm.where<StickerImageObject>()
            .equalTo("id", id)
            .findFirst()

        if (stickerImage != null) {
            with(stickerImage) {
                // The fields are copied before deleteFromRealm because a deleted managed object
                // can no longer be read.
                val stickerId = stickerImage.id
                val imagePath = imageUrl
                val projectUrl = stickerImage.projectUrl

                // Delete associated usages
                realm.where<CustomStickerUsageObject>()
                    .equalTo(
                        "customStickerType",
                        CustomStickerUsage.CustomStickerType.LcsSticker.typeId,
                    )
                    .equalTo(
                        CustomStickerUsageObject.getStickerImageIdField(),
                        stickerId,
                    )
                    .findAll()
                    .forEach {
                        it.deleteFromRealm()
                    }

                this.deleteFromRealm()

                // Deletes the image and project files once the records are removed
                File(imagePath).deleteIfExists()
                // An empty projectUrl means there is no project to remove, so neither a file nor a
                // resource directory is touched.
                if (projectUrl.isNotEmpty()) {
                    val projectFile = File(projectUrl)
                    projectFile.deleteIfExists()
                    getResourcesDir(projectFile).deleteRecursively()
                }
            }
        } else {
            Logger.i("couldn't delete sticker image with id $id, the image is not existed")
        }
    }

    private fun completeDelete(emitter: CompletableEmitter) {
        emitter.onComplete()
    }

    private fun errorDelete(emitter: CompletableEmitter, error: Throwable) {
        emitter.onError(error)
    }

    // Finds the last sticker image in the group
    private fun findLastInGroup(groupId: Long, realm: Realm = this.realm): StickerImageObject? = realm
        .where<StickerImageObject>()
        .equalTo("groupId", groupId)
        .sort("sortOrder", Sort.DESCENDING)
        .findAll()
        .firstOrNull()

    /**
     * The starting number is read from this.realm before the transaction, and the images are
     * appended in list order. For example, if the group's highest sortOrder is 5, moving three
     * images assigns 6, 7 and 8.
     */
    private fun subscribeMoveImagesToGroup(
        lanviLio: LanviLio,
        list: List<StickerImage>,
        emitter: SingleEmitter<Long>,
    ) {
        val updatedAt = System.currentTimeMillis()

        val lastSortOrder = findLastInGroup(lanviLio.id)?.sortOrder ?: 0L
        var newSortOrder = lastSortOrder + 1

        realm.executeTransactionAsync(
            { updateGroupOfImages(list, lanviLio, updatedAt, newSortOrder, it) },
            { emitGroupId(emitter, lanviLio) },
            { errorGroupMove(emitter, it) },
        )
    }

    /**
     * The group cap is not checked on this path. Only ids that still have a row take a number, so
     * skipped ids leave no gap in the new sortOrders.
     */
    private fun updateGroupOfImages(
        list: List<StickerImage>,
        lanviLio: LanviLio,
        time: Long,
        startSortOrder: Long,
        realm: Realm,
    ) {
        var newSortOrder = startSortOrder
        list.forEach { image: StickerImage ->
            realm.where<StickerImageObject>()
                .equalTo("id", image.id)
                .findFirst()
                ?.apply {
                    this.groupId = lanviLio.id
                    this.updatedAt = time
                    this.sortOrder = newSortOrder
                    newSortOrder += 1
                } ?: run {
                Logger.i("cannot move image with id ${image.id}, the image is already deleted")
            }
        }
    }

    private fun emitGroupId(
        emitter: SingleEmitter<Long>,
        lanviLio: LanviLio,
    ) {
        emitter.onSuccess(lanviLio.id)
    }

    private fun errorGroupMove(emitter: SingleEmitter<Long>, error: Throwable) {
        emitter.onError(error)
    }

    /**
     * The setter lambdas assign these lateinit values inside the transaction. The success
     * callback, which reads them, runs only after the block has completed. If the block throws,
     * errorUpdate runs instead and the values are never read.
     */
    private fun subscribeUpdateImage(
        image: StickerImage,
        emitter: SingleEmitter<StickerImage>,
    ) {
        lateinit var oldStickerImageFile: File
        lateinit var oldStickerProjectFile: File
        lateinit var updatedStickerImage: StickerImage

        realm.executeTransactionAsync(
            { updateImageInTransaction(image, { oldStickerImageFile = it }, { oldStickerProjectFile = it }, { updatedStickerImage = it }, it) },
            { deleteOldFilesAndEmit(oldStickerImageFile, oldStickerProjectFile, emitter, updatedStickerImage) },
            { errorUpdate(emitter, it) },
        )
    }

    private fun updateImageInTransaction(
        image: StickerImage,
        setOldImage: (File) -> Unit,
        setOldProject: (File) -> Unit,
        setUpdated: (StickerImage) -> Unit,
        realm: Realm,
    ) {
        // Throwing when the row is missing aborts the transaction and routes the error to
        // errorUpdate.
        val stickerImageObject = realm.where<StickerImageObject>()
            .equalTo("id", image.id)
            .findFirst()
            ?: run {
                val message = "couldn't update sticker image with id \$${image.id}, the image is not existed"
                Logger.d(message)
                throw NullPointerException(message)
            }
        // The old paths are captured before they are overwritten, so the success callback can
        // delete the files being replaced.
        setOldImage.invoke(File(stickerImageObject.imageUrl))
        setOldProject.invoke(File(stickerImageObject.projectUrl))

        // Only the two paths and updatedAt change. The group and sortOrder stay as they were.
        stickerImageObject.updatedAt = System.currentTimeMillis()
        stickerImageObject.imageUrl = image.imageUrl
        stickerImageObject.projectUrl = image.projectUrl

        setUpdated.invoke(stickerImageObject.toMappedObject())
    }

    private fun deleteOldFilesAndEmit(
        oldImageFile: File,
        oldProjectFile: File,
        emitter: SingleEmitter<StickerImage>,
        updatedObj: StickerImage,
    ) {
        // File equality compares paths, so an old file is deleted only when the update changed its
        // path. The resource directory is skipped for an empty old project path. Success is
        // emitted whether or not any deletion succeeds.
        try {
            if (oldImageFile != File(updatedObj.imageUrl)) {
                oldImageFile.delete()
            }
            if (oldProjectFile != File(updatedObj.projectUrl)) {
                oldProjectFile.delete()
                if (oldProjectFile.path.isNotEmpty()) {
                    getResourcesDir(oldProjectFile).deleteRecursively()
                }
            }
        } catch (e: IOException) {
            Logger.log(e, "The older sticker files were not deleted.")
        }
        emitter.onSuccess(updatedObj)
    }

    private fun errorUpdate(emitter: SingleEmitter<StickerImage>, error: Throwable) {
        emitter.onError(error)
    }
}
