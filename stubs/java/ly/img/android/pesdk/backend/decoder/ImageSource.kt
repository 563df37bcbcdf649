// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState

enum class ImageFileFormat { PNG, JPEG, GIF, UNKNOWN }

/** An image the editor shows: a drawable resource, a file or content uri, or encoded bytes. */
open class ImageSource : Parcelable {
    private var resourceId = 0
    var uri: Uri? = null
        private set
    private var bytes: ByteArray? = null
    var forceLoad = false
    open val variantCount: Int get() = 1
    private var sourceContext: Context? = null
    val context: Context get() = sourceContext ?: AppContext.get()

    constructor(resourceId: Int) { this.resourceId = resourceId }
    constructor(uri: Uri) { this.uri = uri }
    private constructor(bytes: ByteArray) { this.bytes = bytes }
    protected constructor(parcel: Parcel) {
        resourceId = parcel.readInt(); uri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    fun setContext(context: Context) { sourceContext = context }
    @JvmName("getUri2") fun getUri(): Uri? = uri
    fun getResourceId() = resourceId
    fun hasResourceId() = resourceId != 0
    fun isStaticImage() = true
    fun isStateful() = false
    fun getImageFormat() = ImageFileFormat.UNKNOWN
    fun fixExifRotation() {}
    fun getDrawable(): Drawable? = getBitmap()?.let { BitmapDrawable(context.resources, it) }
    fun createStateListDrawable(size: ImageSize): Drawable = StateListDrawable().apply {
        getBitmap(size.width, size.height, true, null as DrawableState?)?.let { addState(IntArray(0), BitmapDrawable(context.resources, it)) }
    }
    fun getSize(): ImageSize {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(options)
        return ImageSize(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }

    /** Whether it is an image that can be decoded. */
    fun isSupportedImage() = getSize().width > 0

    private fun decode(options: BitmapFactory.Options?): Bitmap? = when {
        bytes != null -> BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size, options)
        resourceId != 0 -> BitmapFactory.decodeResource(context.resources, resourceId, options)
        uri != null -> context.contentResolver.openInputStream(uri!!)?.use { BitmapFactory.decodeStream(it, null, options) }
        else -> null
    }

    /** The image, scaled to fit the bounds when asked. */
    open fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? {
        val bitmap = decode(null) ?: return null
        if (!fitIntoBounds || boundsWidth <= 0 || boundsHeight <= 0) return bitmap
        val scale = minOf(boundsWidth.toFloat() / bitmap.width, boundsHeight.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
    fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: IntArray?): Bitmap? =
        getBitmap(boundsWidth, boundsHeight, fitIntoBounds, state?.let { DrawableState(*it) })
    fun getBitmap(): Bitmap? = getBitmap(0, 0, false, null as DrawableState?)

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeInt(resourceId); dest.writeParcelable(uri, flags) }
    override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId && other.uri == uri && other.bytes === bytes
    override fun hashCode() = resourceId * 31 + (uri?.hashCode() ?: 0)

    companion object {
        @JvmStatic fun create(resourceId: Int) = ImageSource(resourceId)
        @JvmStatic fun create(uri: Uri?) = ImageSource(uri!!)
        @JvmStatic fun createFromBase64String(base64: String?) = ImageSource(Base64.decode(base64, Base64.DEFAULT))
        @JvmStatic fun getResources(): Resources = AppContext.getResources()
        @JvmField val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) = ImageSource(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
