package com.linecorp.caldanor.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import java.io.File

/**
 * One sticker of a sticker group (LanviLio), as StickerImageObject maps it: imageUrl is the path
 * of the sticker's image file and projectUrl the path of its editor project file, empty when the
 * sticker has none.
 */
data class StickerImage(
    val id: Long,
    val imageUrl: String,
    val updatedAt: Long,
    val groupId: Long,
    val projectUrl: String = "",
    val stickerType: StickerType = StickerType.STATIC,
    val creationSource: StickerCreationSource? = null,
) : KParcelable, Identifiable<StickerImage> {

    override val identity: Long
        get() = id

    val imageFileUri: Uri
        get() = Uri.fromFile(File(imageUrl))

    override fun hasSameContents(item: StickerImage): Boolean = this == item

    /** True when this sticker belongs to [lanviLio]. */
    fun isSameLanviLio(lanviLio: LanviLio): Boolean = groupId == lanviLio.id

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        requireNotNull(source.readString()),
        source.readLong(),
        source.readLong(),
        requireNotNull(source.readString()),
        StickerType.valueOf(requireNotNull(source.readString())),
        source.readParcelable(StickerCreationSource::class.java.classLoader),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(imageUrl)
        dest.writeLong(updatedAt)
        dest.writeLong(groupId)
        dest.writeString(projectUrl)
        dest.writeString(stickerType.name)
        dest.writeParcelable(creationSource, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StickerImage> = object : Parcelable.Creator<StickerImage> {
            override fun createFromParcel(source: Parcel): StickerImage = StickerImage(source)
            override fun newArray(size: Int): Array<StickerImage?> = arrayOfNulls(size)
        }
    }
}

/**
 * True when the sticker's image file is still on disk.
 */
fun StickerImage.isImageExist(): Boolean = File(imageUrl).exists()
