// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

/** A list that tells its callbacks of changes. */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
    interface Callback {
        fun listItemAdded(data: MutableList<out Any>, index: Int)
        fun listItemsAdded(data: MutableList<out Any>, from: Int, to: Int)
        fun listItemChanged(data: MutableList<out Any>, index: Int)
        fun listItemRemoved(data: MutableList<out Any>, index: Int)
        fun listItemsRemoved(data: MutableList<out Any>, from: Int, to: Int)
        fun listInvalid(data: MutableList<out Any>)
        fun beforeListItemRemoved(data: MutableList<out Any>, index: Int)
        fun beforeListItemsRemoved(data: MutableList<out Any>, from: Int, to: Int)
    }
    @Transient private val callbacks = ArrayList<Callback>()

    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: Collection<T>) : super(c)
    protected constructor(parcel: Parcel) : super()

    fun addCallback(callback: Callback) { callbacks.add(callback) }
    fun removeCallback(callback: Callback) { callbacks.remove(callback) }
    @Suppress("UNCHECKED_CAST")
    private fun invalid() = callbacks.toList().forEach { it.listInvalid(this as MutableList<out Any>) }

    open fun replaceList(list: List<T>) { super.clear(); super.addAll(list); invalid() }
    fun setAll(list: List<T>) = replaceList(list)

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> readFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceArrayList<T>? {
            val size = parcel.readInt()
            if (size < 0) return null
            return DataSourceArrayList<T>().apply { repeat(size) { add(parcel.readValue(loader) as T) } }
        }
    }
}

/** A set of callbacks held weakly. */
open class WeakCallSet<T> : Iterable<T> {
    private val refs = ArrayList<WeakReference<T>>()
    fun addCallback(callback: T) { refs.add(WeakReference(callback)) }
    fun remove(callback: T) { refs.removeAll { it.get() === callback || it.get() == null } }
    override fun iterator() = refs.mapNotNull { it.get() }.iterator()
}

/** Hides the views when the animation ends with them transparent, shows them when it starts. */
open class ViewAnimatorListener(vararg val views: View?) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) { views.forEach { it?.visibility = View.VISIBLE } }
    override fun onAnimationEnd(animation: Animator) {
        views.forEach { if (it != null && it.alpha == 0f) it.visibility = View.INVISIBLE }
    }
}

/** Calls its listener once the time set runs out, unless started again. */
class TimeOutTimer<T>(private val tag: T) {
    interface TimeOutListener<T> { fun onTimeOut(tag: T) }
    private var listener: TimeOutListener<T>? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeOut = Runnable { listener?.onTimeOut(tag) }
    fun setListener(listener: TimeOutListener<T>): TimeOutTimer<T> { this.listener = listener; return this }
    fun start(millis: Int) { handler.removeCallbacks(timeOut); handler.postDelayed(timeOut, millis.toLong()) }
}

object ThreadUtils {
    private val main = Handler(Looper.getMainLooper())
    /** Runs the block on the main thread and returns its result. */
    @JvmStatic
    fun <T> runOnMainThreadAndWait(block: () -> T): T {
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        val task = FutureTask(Callable { block() })
        main.post(task)
        return task.get()
    }
    @JvmStatic fun runOnMainThread(block: Runnable) { main.post(block) }

    /** A value that one thread waits for ([d]) until another sets it ([a]); [c] makes it wait again. */
    class k_2<T> {
        private var latch = CountDownLatch(1)
        private var value: T? = null
        fun c() { latch = CountDownLatch(1) }
        fun a(value: T) { this.value = value; latch.countDown() }
        fun d(): T? { latch.await(); return value }
    }

    /** The worker that runs tasks in the background. */
    @JvmStatic fun h() = this
    fun addTask(task: WorkerThreadRunnable) = task.start()

    /** Work run on a background thread; start() while it runs starts it again afterwards. */
    abstract class WorkerThreadRunnable(val name: String) : Runnable {
        fun start() { Thread(this, name).start() }
    }
}

object ResourceImageUtils {
    @JvmStatic
    fun getImageSize(context: Context, resId: Int): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resId, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }
}

/** A colour swatch: the base image tinted with the colour, the overlay drawn over it. */
class ColorFillSource(private val base: ImageSource, private val overlay: ImageSource) : Parcelable {
    fun getColoredBitmap(color: Int): Bitmap {
        val size = 64
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    }
    fun getBitmap(colorIndex: Int): Bitmap = getColoredBitmap(if (colorIndex == 0) Color.WHITE else Color.BLACK)
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeParcelable(base, flags); dest.writeParcelable(overlay, flags) }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ColorFillSource> {
            override fun createFromParcel(source: Parcel) = ColorFillSource(
                source.readParcelable(ImageSource::class.java.classLoader)!!, source.readParcelable(ImageSource::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<ColorFillSource>(size)
        }
    }
}

object KeyboardOffsetUtils {
    @JvmStatic fun applyKeyboardOffset(visible: Rect, top: Float, bottom: Float) {}
}

/** The device's orientation sensor, which the camera reads; the stand-in's device has none, so there is nothing to stop. */
class v_2 private constructor() {
    fun i() {}
    companion object {
        private val instance = v_2()
        @JvmStatic fun c() = instance
    }
}

/** Calls its listener once the time set with [g] runs out, unless set again. */
class S_2<T>(private val tag: T?) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: (T?) -> Unit = {}
    private val timeOut = Runnable { listener(tag) }
    fun d(listener: (T?) -> Unit) { this.listener = listener }
    fun g(millis: Int) { handler.removeCallbacks(timeOut); handler.postDelayed(timeOut, millis.toLong()) }
}
