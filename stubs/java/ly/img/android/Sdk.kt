// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android

import android.content.Context

/** A feature that a tool may need; the stand-in allows every feature. */
enum class Feature { TEXT, STICKER, BRUSH, FILTER, ADJUSTMENTS, TRANSFORM, FRAME, OVERLAY, FOCUS, TEXT_DESIGN }

enum class EditorProduct {
    PESDK, VESDK;
    /** Whether the product has the feature: the stand-in's products have every feature. */
    fun i(feature: Feature) = true
    companion object { @JvmStatic fun fromContext(context: Context) = PESDK }
}
typealias d_2 = EditorProduct
typealias b_2 = Feature
typealias f_2 = AppContext

/** The application context the SDK keeps. */
object AppContext {
    lateinit var context: Context
    @JvmStatic fun get(): Context = context
    @JvmStatic fun b(): Context = context
    @JvmStatic fun getResources() = context.resources
    @JvmStatic fun getSystemService(name: String): Any? = context.getSystemService(name)
}
