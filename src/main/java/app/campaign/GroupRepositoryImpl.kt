/*
 * Reads and writes LanviLioObject rows in Realm and hands them out as mapped LanviLio values,
 * through RxJava types or suspend functions. Reads map each row and then set stickerCount from a
 * separate count query on StickerImageRepository. Writes run in Realm async transactions: the
 * mapped result is built inside the transaction while the Realm object is still usable, kept in a
 * local variable, and emitted from the success callback after commit. Updates stamp updatedAt
 * before applying changes, and re-link images and campaigns by id. Deletion removes a group's
 * images, custom sticker usages, pushed notifications and the group row in one transaction, and
 * deletes image and project files only after that.
 */
package app.campaign

import app.config.StickerNames
import app.extension.deleteIfExists
import app.extension.getResourcesDir
import app.grabcut.GrabCutOps
import app.lifecycle.SchedulerProvider
import logging.Logger2
import com.linecorp.caldanor.model.CustomStickerUsage
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.realm.`object`.CustomStickerUsageObject
import com.linecorp.caldanor.realm.`object`.PushedLocalNotificationObject
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.executeTransactionAwait
import io.realm.kotlin.where
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId
import realm.extension.nextId
import realm.extension.observeList
import realm.extension.queryAll
import realm.extension.syncLastId
import java.io.File

/**
 * Every method works through the single Realm passed in here; async transactions use their own
 * Realm instance, and their success and error callbacks arrive on the thread that owns this one.
 */
internal class GroupRepositoryImpl(
    private val realm: Realm,
    private val imageRepository: StickerImageRepository,
    private val campaignRepository: CampaignRepository
) : LanviLioRepository {

    /**
     * Runs the query on the backup scheduler and maps each row, so the caller gets plain LanviLio
     * values. Each group then costs one more count query for its stickerCount.
     */
    override suspend fun getAllStickerGroupsAsync(
        sortFieldName: String,
        sortOrder: Sort,
        query: (RealmQuery<LanviLioObject>.() -> Unit)?
    ): List<LanviLio> =
        realm.queryAll(
            LanviLioObject::class.java,
            sortFieldName,
            sortOrder,
            SchedulerProvider.backup(),
            query
        ).map { it.toMappedObject().also { group -> group.stickerCount = imageRepository.countStickerImagesInGroup(group.id) } }

    /**
     * Same query as getAllStickerGroupsAsync, but the Realm objects are returned unmapped, so
     * stickerCount is not filled in and thread rules for managed objects apply to the caller.
     */
    override suspend fun getAllLanviLioObjectListAsync(
        sortFieldName: String,
        sortOrder: Sort,
        query: (RealmQuery<LanviLioObject>.() -> Unit)?
    ): List<LanviLioObject> =
        realm.queryAll(
            LanviLioObject::class.java,
            sortFieldName,
            sortOrder,
            SchedulerProvider.backup(),
            query
        )

    override fun getAllStickerGroups(
        sortFieldName: String,
        sortOrder: Sort,
        query: (RealmQuery<LanviLioObject>.() -> Unit)?
    ): Observable<LanviLio> {
        // firstOrError keeps only the first result list that observeList emits, so this is a
        // one-time snapshot rather than a live stream; the list is then split into one emission
        // per group.
        return LanviLioObject().observeList(realm, sortFieldName, sortOrder, query)
            .firstOrError()
            .flatMapObservable { Observable.fromIterable(it.toList()) }
            .map {
                // stickerCount is not stored on the row, so it is counted per group at map time.
                it.toMappedObject().also { mappedObject ->
                    mappedObject.stickerCount = imageRepository.countStickerImagesInGroup(mappedObject.id)
                }
            }
    }

    override fun findLanviLioById(id: Long): Single<LanviLio> {
        // Takes the first emitted list and its first element; an empty result therefore ends in an
        // error instead of a value.
        return LanviLioObject().observeList(realm) { equalTo("id", id) }
            .firstOrError()
            .map { results -> results.first() }
            .map {
                // The count uses the requested id, which equals group.id because the query matched
                // on it.
                it.toMappedObject().also { group ->
                    group.stickerCount = imageRepository.countStickerImagesInGroup(id)
                }
            }
    }

    override fun getLanviLio(lanviLioId: Long): Single<LanviLio> {
        // The transaction both reads and writes: looking a group up this way also moves its
        // updatedAt forward.
        return Single.create { emitter ->
            var result: LanviLio? = null
            realm.executeTransactionAsync(
                {
                    // A missing row throws inside the transaction, which cancels it and routes the
                    // exception to the error callback below, so the Single fails.
                    it.where<LanviLioObject>().equalTo("id", lanviLioId).findFirst()?.let { group ->
                        // Re-resolve the main image when it is missing or belongs to another group
                        if (group.mainStickerImage?.groupId != group.id) {
                            // For example, if the stored main image has groupId 7 while the group
                            // id is 3, the image is replaced by one that queryStickerImageObject
                            // finds for group 3.
                            group.mainStickerImage = imageRepository.queryStickerImageObject(it, lanviLioId)
                        }
                        group.updatedAt = System.currentTimeMillis()
                        // Mapped inside the transaction because the managed group cannot be read
                        // from the callback thread.
                        result = group.toMappedObject()
                    } ?: throw NoSuchElementException()
                },
                {
                    result?.also {
                        // The count runs after commit, on the callback thread, outside the
                        // transaction.
                        it.stickerCount = imageRepository.countStickerImagesInGroup(it.id)
                        emitter.onSuccess(it)
                    }
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    @Throws(RealmPrimaryKeyConstraintException::class)
    override fun saveTemporaryLanviLio(temporaryLanviLio: LanviLio): Single<Boolean> {
        // Emits false when the group already exists, true when it had to be created
        return findLanviLioById(temporaryLanviLio.id)
            .map { false }
            .onErrorResumeNext { t ->
                if (t is NoSuchElementException) {
                    // The new group gets its id from createWithNextId, not from
                    // temporaryLanviLio.id.
                    createLanviLio(
                        temporaryLanviLio.name,
                        temporaryLanviLio.description,
                        temporaryLanviLio.stickerType
                    ).map { true }
                } else {
                    // Any error other than NoSuchElementException is passed through unchanged, and
                    // nothing is created.
                    Single.error(t)
                }
            }
    }

    override fun createTemporaryLanviLio(
        name: String,
        description: String,
        stickerType: StickerType
    ): Single<LanviLio> {
        return Single.create { emitter ->
            var result: LanviLio? = null
            // A transaction is used only to read the next id from the realm.
            realm.executeTransactionAsync(
                {
                    // Only reserves the next id; nothing is written to the realm
                    val nextId = it.nextId(LanviLioObject::class.java)
                    // stickerCount starts at 0 because no images can belong to an id that has no
                    // row yet.
                    result = LanviLio(
                        id = nextId,
                        name = name,
                        description = description,
                        stickerCount = 0,
                        stickerType = stickerType
                    )
                },
                {
                    // Emits after the transaction ends, so the id reflects the realm state at that
                    // moment.
                    result?.also { emitter.onSuccess(it) }
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    @Throws(RealmPrimaryKeyConstraintException::class)
    override fun createLanviLio(
        name: String,
        description: String,
        type: StickerType
    ): Single<LanviLio> {
        return Single.create { emitter ->
            var result: LanviLio? = null
            realm.executeTransactionAsync(
                {
                    // createWithNextId assigns the id, so two calls with the same name still yield
                    // two rows; a primary key clash surfaces as an error through the error
                    // callback.
                    it.createWithNextId(LanviLioObject::class.java).let { group ->
                        group.name = name
                        group.description = description
                        // createdAt and updatedAt come from two separate clock reads, so they can
                        // differ by a millisecond.
                        group.createdAt = System.currentTimeMillis()
                        group.updatedAt = System.currentTimeMillis()
                        // The type is stored as the enum name string, so renaming a StickerType
                        // constant changes what is written.
                        group.stickerType = type.name
                        result = group.toMappedObject()
                    }
                },
                {
                    // Only the success callback emits, so subscribers see the group only once it
                    // is committed.
                    result?.also { emitter.onSuccess(it) }
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    /**
     * If no row has this id, the update lambda never runs and the Completable still completes.
     */
    override fun updateLanviLio(
        id: Long,
        update: (Realm, LanviLioObject) -> Unit
    ): Completable {
        return Completable.create { emitter ->
            realm.executeTransactionAsync(
                {
                    // updatedAt is set before update runs, so the lambda can overwrite it if it
                    // needs another value.
                    it.where<LanviLioObject>().equalTo("id", id).findFirst()?.also { group ->
                        group.updatedAt = System.currentTimeMillis()
                        // The transaction Realm is passed in so the lambda can look up other
                        // objects within the same transaction.
                        update(it, group)
                    }
                },
                {
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    override fun updateLanviLio(lanviLio: LanviLio): Completable {
        // Copies name, description and the notify flag from lanviLio onto the stored row.
        // Image and campaign are re-linked by id within the same transaction, and a null image or
        // campaign clears the link.
        return updateLanviLio(lanviLio.id) { transactionRealm, group ->
            group.name = lanviLio.name
            group.description = lanviLio.description
            // An image id that findStickerImageObject cannot resolve also leaves the link cleared.
            group.mainStickerImage =
                lanviLio.mainStickerImage?.let { image ->
                    imageRepository.findStickerImageObject(transactionRealm, image.id)
                }
            // The campaign is matched by its API id, not by a local Realm key.
            group.participatingCampaign = lanviLio.participatingCampaign?.id?.let { cid ->
                campaignRepository.findByApiId(
                    transactionRealm,
                    cid
                )
            }
            group.shouldNotifyReadyToSell = lanviLio.shouldNotifyReadyToSell
        }
    }

    /**
     * All database deletions share one transaction; an unknown id throws, which cancels the whole
     * transaction, so earlier ids in the array are not deleted either.
     */
    override suspend fun deleteStickerGroupsAsync(ids: LongArray) {
        // Collects mapped copies of the deleted images so their file paths stay readable after the
        // rows are gone.
        val deletedImageList = mutableListOf<StickerImage>()
        withContext(SchedulerProvider.backup()) {
            realm.executeTransactionAwait {
                ids.forEach { id ->
                    val deleteLanviLioObject = it.where<LanviLioObject>()
                        .equalTo("id", id)
                        .findFirst()
                    val deleteStickerImageList = it.where<StickerImageObject>()
                        .equalTo("groupId", id).findAll()
                    deleteStickerImageList.forEach { imageObject ->
                        deletedImageList.add(imageObject.toMappedObject())
                        imageObject.deleteFromRealm()
                    }
                    // Custom sticker usages refer to images by their sticker name string, built
                    // from the image id, not by a link.
                    deletedImageList.forEach { image ->
                        it.where<CustomStickerUsageObject>()
                            .equalTo(
                                "customStickerType",
                                CustomStickerUsage.CustomStickerType.LcsSticker.typeId
                            )
                            .equalTo("stickerId", StickerNames.toStickerName(image.id))
                            .findAll().forEach { usage -> usage.deleteFromRealm() }
                    }
                    // Queried through the lanviLio link before the group row is deleted, because
                    // the link no longer matches once the group is removed.
                    val deletePushedNotification = it.where<PushedLocalNotificationObject>()
                        .equalTo("lanviLio.id", id)
                        .findAll()
                    deletePushedNotification?.forEach { it.deleteFromRealm() }
                    // Deleting the group row last keeps its id available for the queries above.
                    deleteLanviLioObject?.deleteFromRealm()
                        ?: throw IllegalArgumentException("Couldn't find sticker group for id $id. All input ids must be valid")
                }
            }
        }
        // Image files are removed only after the transaction has committed
        withContext(SchedulerProvider.io()) {
            // Reached only when the transaction has committed; if it threw, the exception leaves
            // this function before any file is touched.
            deletedImageList.forEach {
                if (File(it.imageUrl).deleteIfExists()) {
                    Logger2.log("image is deleted. imageUrl > ${it.imageUrl}")
                }
                // An empty projectUrl means the image has no project file and no GrabCut resources
                // to remove.
                if (it.projectUrl.isNotEmpty()) {
                    File(it.projectUrl).deleteIfExists()
                    // The resources directory is derived from the project file path, so it is
                    // computed from the same path that was just deleted.
                    GrabCutOps.deleteResources(getResourcesDir(File(it.projectUrl)))
                }
            }
        }
    }

    /**
     * Callback-based form of deleteStickerGroupsAsync, with the same transaction steps and the
     * same all-or-nothing rule for unknown ids.
     */
    override fun deleteStickerGroups(vararg ids: Long): Completable {
        return Completable.create { emitter ->
            val deletedImageList = mutableListOf<StickerImage>()
            realm.executeTransactionAsync(
                {
                    ids.forEach { id ->
                        val deleteLanviLioObject = it.where<LanviLioObject>()
                            .equalTo("id", id)
                            .findFirst()
                        val deleteStickerImageList = it.where<StickerImageObject>()
                            .equalTo("groupId", id).findAll()
                        deleteStickerImageList.forEach { imageObject ->
                            deletedImageList.add(imageObject.toMappedObject())
                            imageObject.deleteFromRealm()
                        }
                        deletedImageList.forEach { image ->
                            it.where<CustomStickerUsageObject>()
                                .equalTo(
                                    "customStickerType",
                                    CustomStickerUsage.CustomStickerType.LcsSticker.typeId
                                )
                                .equalTo("stickerId", StickerNames.toStickerName(image.id))
                                .findAll().forEach { usage -> usage.deleteFromRealm() }
                        }
                        val deletePushedNotification = it.where<PushedLocalNotificationObject>()
                            .equalTo("lanviLio.id", id)
                            .findAll()
                        deletePushedNotification?.forEach { it.deleteFromRealm() }
                        deleteLanviLioObject?.deleteFromRealm()
                            ?: throw IllegalArgumentException("Couldn't find sticker group for id $id. All input ids must be valid")
                    }
                },
                {
                    // File cleanup runs in the success callback, after commit, on the callback
                    // thread rather than a background scheduler.
                    deletedImageList.forEach {
                        if (File(it.imageUrl).deleteIfExists()) {
                            Logger2.log("image is deleted. imageUrl > ${it.imageUrl}")
                        }
                        if (it.projectUrl.isNotEmpty()) {
                            File(it.projectUrl).deleteIfExists()
                            GrabCutOps.deleteResources(getResourcesDir(File(it.projectUrl)))
                        }
                    }
                    // Completes only after every file has been handled; an exception from file
                    // cleanup here would stop before onComplete.
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    /**
     * The transaction only calls syncLastId for LanviLioObject; completion follows the commit.
     */
    override fun deleteAll(): Completable {
        return Completable.create { emitter ->
            realm.executeTransactionAsync(
                {
                    it.syncLastId(LanviLioObject::class.java)
                },
                {
                    emitter.onComplete()
                },
                {
                    emitter.onError(it)
                }
            )
        }
    }

    /**
     * Exposes the shared Realm to callers holding the concrete class; it is not part of
     * LanviLioRepository.
     */
    fun getRealm(): Realm = realm

    /**
     * Exposes the image repository used here for counts and image lookups.
     */
    fun getImageRepository(): StickerImageRepository = imageRepository
}
