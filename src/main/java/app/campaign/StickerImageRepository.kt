package app.campaign

import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import io.reactivex.rxjava3.core.a0_2
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.r_2
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import ux.e_2

interface StickerImageRepository {
    fun insertStickerImages(stickerImageList: List<StickerImage>, lanviLio: LanviLio): a0_2<Long>

    fun updateStickerImages(stickerImageList: List<StickerImage>): b_2

    fun willReachStickerLimit(lanviLio: LanviLio, additionalCount: Int = 1): Boolean

    fun willReachTotalStickerLimit(additionalCount: Int = 1): Boolean

    fun countStickerImages(): Int

    fun countStickerImagesInGroup(groupId: Long): Int

    /**
     * Takes the caller's Realm, so the returned managed object is only usable with that instance.
     */
    fun findStickerImageObject(realmDb: Realm, id: Long): StickerImageObject?

    fun queryStickerImageObject(realmDb: Realm, id: Long): StickerImageObject?

    fun saveStickerImage(stickerImage: StickerImage): a0_2<StickerImage>

    fun deleteStickerImage(id: Long): b_2

    /**
     * sortFieldName is a Realm field name string and must match a field of the stored model.
     */
    suspend fun suspendGetAllStickerImages(
        groupId: Long,
        sortFieldName: String = "sortOrder",
        sortOrder: Sort = Sort.ASCENDING
    ): List<StickerImage>

    @e_2
    fun getAllStickerImages(
        groupId: Long,
        sortFieldName: String = "sortOrder",
        sortOrder: Sort = Sort.ASCENDING
    ): r_2<StickerImage>

    /**
     * Declared to throw RealmPrimaryKeyConstraintException, so Kotlin callers that need to recover
     * from it must catch it themselves.
     */
    @Throws(RealmPrimaryKeyConstraintException::class)
    fun createStickerImage(
        lanviLio: LanviLio,
        stickerPath: String,
        projectUrl: String,
        creationSource: StickerCreationSource? = null
    ): a0_2<StickerImage>
}
