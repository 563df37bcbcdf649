// A stand-in for the app's GL bitmap filterer (a renderer, not in the tree), written from its caller,
// animatedsticker/apng/ApngEncodeUsecase.kt. It draws no filter: the output is a copy of the input.
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import com.linecorp.caldanor.filter.core.Filter

class BitmapFilterer(private val context: Context) {
    private var filters: List<Filter> = emptyList()
    private var input: Bitmap? = null

    fun setFilters(filters: List<Filter>) {
        this.filters = filters
    }

    fun setInputBitmap(bitmap: Bitmap) {
        input = bitmap
    }

    /** A copy, since the caller recycles the input afterwards. */
    fun getOutputBitmap(): Bitmap = checkNotNull(input) { "No input bitmap" }.copy(Bitmap.Config.ARGB_8888, true)

    fun release() {
        input = null
    }
}
