/*
 * Defines the sticker-group repository in both RxJava and suspend forms: listing, finding,
 * creating, updating and deleting groups, plus creating a temporary group and saving it
 * afterwards. List queries default to createdAt in descending order. They also take an optional
 * RealmQuery receiver lambda that can narrow the results.
 */
package app.campaign

import io.reactivex.rxjava3.annotations.CheckReturnValue
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException

interface LanviLioRepository {

    /**
     * @return [LanviLio] list
     */
    @CheckReturnValue
    fun getAllStickerGroups(
        sortFieldName: String = "createdAt",
        sortOrder: Sort = Sort.DESCENDING,
        query: (RealmQuery<LanviLioObject>.() -> Unit)? = null,
    ): Observable<LanviLio>

    /**
     * Suspend counterpart of getAllStickerGroups. It returns the whole list at once instead of
     * emitting one group at a time.
     */
    suspend fun getAllStickerGroupsAsync(
        sortFieldName: String = "createdAt",
        sortOrder: Sort = Sort.DESCENDING,
        query: (RealmQuery<LanviLioObject>.() -> Unit)? = null
    ): List<LanviLio>

    /**
     * @return [LanviLioObject] list
     */
    suspend fun getAllLanviLioObjectListAsync(
        sortFieldName: String = "createdAt",
        sortOrder: Sort = Sort.DESCENDING,
        query: (RealmQuery<LanviLioObject>.() -> Unit)? = null
    ): List<LanviLioObject>

    /**
     * Find a [LanviLio] by given id.
     * @param id group id
     * @return [LanviLio]
     */
    fun findLanviLioById(id: Long): Single<LanviLio>

    /**
     * The callback receives both the Realm and the group's stored object, so callers can change
     * fields directly or query related rows.
     */
    fun updateLanviLio(id: Long, update: (Realm, LanviLioObject) -> Unit): Completable

    /**
     * @return saved [LanviLio]
     */
    @Throws(RealmPrimaryKeyConstraintException::class)
    fun createLanviLio(
        name: String,
        description: String,
        type: StickerType,
    ): Single<LanviLio>

    /**
     * Pairs with saveTemporaryLanviLio, which, like createLanviLio, declares
     * RealmPrimaryKeyConstraintException and reports its result as a Boolean.
     */
    fun createTemporaryLanviLio(
        name: String,
        description: String,
        stickerType: StickerType
    ): Single<LanviLio>

    @Throws(RealmPrimaryKeyConstraintException::class)
    fun saveTemporaryLanviLio(temporaryLanviLio: LanviLio): Single<Boolean>

    /**
     * @param lanviLio The sticker group whose fields are written to the stored row
     */
    fun updateLanviLio(lanviLio: LanviLio): Completable

    @CheckReturnValue
    fun deleteStickerGroups(vararg ids: Long): Completable

    /**
     * Takes a LongArray rather than varargs, so a caller passes an existing array of ids.
     */
    suspend fun deleteStickerGroupsAsync(ids: LongArray)

    fun getLanviLio(lanviLioId: Long): Single<LanviLio>

    /**
     * Remove all sticker groups in the DB.
     */
    fun deleteAll(): Completable
}
