/*
 * Contract for Realm-backed sticker images, which are tied to a LanviLio and grouped by id. Writes
 * return RxJava Single or Completable, listing is offered as an Observable and as a suspend
 * function, and the limit and count checks return plain values.
 */
package app.campaign

import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import androidx.annotation.Keep

interface StickerImageRepository {
    fun insertStickerImages(stickerImageList: List<StickerImage>, lanviLio: LanviLio): Single<Long>

    fun updateStickerImages(stickerImageList: List<StickerImage>): Completable

    /**
     * additionalCount defaults to 1, so a caller that omits it checks a single addition.
     */
    fun willReachStickerLimit(lanviLio: LanviLio, additionalCount: Int = 1): Boolean

    fun willReachTotalStickerLimit(additionalCount: Int = 1): Boolean

    fun countStickerImages(): Int

    fun countStickerImagesInGroup(groupId: Long): Int

    /**
     * Both lookups take the caller's Realm, so any object returned belongs to that Realm instance.
     */
    fun findStickerImageObject(realmDb: Realm, id: Long): StickerImageObject?

    fun queryStickerImageObject(realmDb: Realm, id: Long): StickerImageObject?

    fun saveStickerImage(stickerImage: StickerImage): Single<StickerImage>

    fun deleteStickerImage(id: Long): Completable

    /**
     * The default sorting is the "sortOrder" field, ascending.
     */
    suspend fun suspendGetAllStickerImages(
        groupId: Long,
        sortFieldName: String = "sortOrder",
        sortOrder: Sort = Sort.ASCENDING
    ): List<StickerImage>

    @Keep
    fun getAllStickerImages(
        groupId: Long,
        sortFieldName: String = "sortOrder",
        sortOrder: Sort = Sort.ASCENDING
    ): Observable<StickerImage>

    @Throws(RealmPrimaryKeyConstraintException::class)
    fun createStickerImage(
        lanviLio: LanviLio,
        stickerPath: String,
        projectUrl: String,
        creationSource: StickerCreationSource? = null
    ): Single<StickerImage>
}
