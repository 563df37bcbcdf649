// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.config

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** An asset of the editor (font, sticker, colour), known by its id. */
abstract class AbstractAsset : Parcelable {
    val id: String
    private var upload = false
    constructor(id: String) { this.id = id }
    protected constructor(parcel: Parcel) { id = parcel.readString()!! }
    fun e(): String = id
    val identifier: String get() = id
    fun markAsUpload() { upload = true }
    open val assetClass: Class<out AbstractAsset> get() = javaClass
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(id) }
}

/** A font: its file, or an asset font of the app. */
class FontAsset(id: String, val fontPath: String?) : AbstractAsset(id) {
    val typeface: Typeface?
        get() = fontPath?.let { runCatching { Typeface.createFromFile(File(it)) }.getOrNull() }
    companion object {
        @JvmField var currentText: String? = null
        @JvmField val CREATOR = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(source: Parcel) = FontAsset(source.readString()!!, source.readString())
            override fun newArray(size: Int) = arrayOfNulls<FontAsset>(size)
        }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) { super.writeToParcel(dest, flags); dest.writeString(fontPath) }
}

class ColorAsset(val color: Int) : AbstractAsset("color_$color") {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ColorAsset> {
            override fun createFromParcel(source: Parcel) = ColorAsset(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ColorAsset>(size)
        }
    }
}

/** The text of a text layer, with its look. */
class TextStickerConfig(
    var text: String,
    var align: Paint.Align?,
    var fontAsset: FontAsset?,
    var color: Int,
    var backgroundColor: Int,
) {
    fun d(): FontAsset? = fontAsset
}
