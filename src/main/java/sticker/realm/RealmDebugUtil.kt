/*
 * Creates sticker groups and sticker images in Realm for debugging and returns plain model copies
 * of what was written. Each public method switches to the dispatcher from
 * SchedulerProvider.instance.backup() and runs one transaction, in which a private helper fills a
 * list, so the list is returned only after the transaction block ends. A duplicate primary key
 * surfaces as RealmPrimaryKeyConstraintException.
 */
package sticker.realm

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import realm.extension.createWithNextId
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.withContext
import app.lifecycle.SchedulerProvider

@Suppress("unused")
class RealmDebugUtil(private val realm: Realm) {
    @Throws(RealmPrimaryKeyConstraintException::class)
    suspend fun createMultipleImages(stickerGroups: List<LanviLio>, urls: Map<Int, String>): List<StickerImage> = withContext(SchedulerProvider.instance.backup()) {
        val stickerImages = mutableListOf<StickerImage>()
        realm.executeTransactionAwait {
            insertImages(stickerGroups, urls, stickerImages, it)
        }
        stickerImages
    }

    @Throws(RealmPrimaryKeyConstraintException::class)
    suspend fun createMultipleLanviLio(groups: List<Pair<Int, String>>): List<LanviLio> = withContext(SchedulerProvider.instance.backup()) {
        val stickerGroups = mutableListOf<LanviLio>()
        realm.executeTransactionAwait {
            insertGroups(groups, stickerGroups, it)
        }
        stickerGroups
    }

    private fun insertImages(groups: List<LanviLio>, urls: Map<Int, String>, stickerImages: MutableList<StickerImage>, it: Realm) {
        for (group in groups) {
            // Each group takes stickerCount URLs keyed 1..stickerCount, and missing keys become
            // empty strings, so stickerCount 3 with urls {1: a, 3: c} gives a, empty, c. A count
            // of zero or less inserts nothing.
            for (url in (1..group.stickerCount).map { urls[it] ?: "" }) {
                val realmStickerImage = it.createWithNextId(StickerImageObject::class.java).apply {
                    this.imageUrl = url // Debug only.
                    // createdAt and updatedAt read the clock separately and may differ by a
                    // millisecond, and the returned model's updatedAt takes createdAt.
                    this.createdAt = System.currentTimeMillis()
                    this.updatedAt = System.currentTimeMillis()
                    this.groupId = group.id
                }
                stickerImages += StickerImage(
                    id = realmStickerImage.id,
                    imageUrl = realmStickerImage.imageUrl,
                    updatedAt = realmStickerImage.createdAt,
                    groupId = group.id,
                )
            }
        }
    }

    private fun insertGroups(groups: List<Pair<Int, String>>, stickerGroups: MutableList<LanviLio>, it: Realm) {
        for ((id, name) in groups) {
            val realmLanviLio = it.createWithNextId(LanviLioObject::class.java).apply {
                this.name = name
                this.createdAt = System.currentTimeMillis()
                this.updatedAt = System.currentTimeMillis()
            }
            // The pair's Int becomes stickerCount, while the id comes from the object that
            // createWithNextId made.
            stickerGroups += LanviLio(
                id = realmLanviLio.id,
                name = name,
                stickerCount = id,
            )
        }
    }
}
