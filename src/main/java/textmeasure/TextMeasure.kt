package textmeasure

import android.graphics.Paint
import android.text.InputFilter

/** Measures the lines of the text tool's text. */
class TextMeasure {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val lineHeight: Float
        get() = paint.fontSpacing.coerceAtLeast(1f)

    companion object {
        /** Keeps the typed text within the length a text layer takes. */
        @JvmStatic
        fun createInputFilter(): InputFilter = InputFilter.LengthFilter(1000)
    }
}
