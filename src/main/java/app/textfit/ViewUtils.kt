/*
 * Decides whether a text view needs a fallback font. It checks three CJK sample glyphs in the
 * view's paint against the same paint with a default-family typeface of matching weight and
 * italic. A glyph the view's paint lacks is skipped. A glyph present there but missing from the
 * default paint, or measured at a different size, counts as mismatched. Results are cached per
 * fontPath in a shared map. A null typeface or any thrown error gives false, and the error is
 * logged.
 */
package app.textfit

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.widget.TextView
import kotlin.math.abs
import logging.Logger2

internal object ViewUtils {
    private val fontCache = mutableMapOf<String, Boolean>()

    private fun createFontPaint(textView: TextView): Paint {
        val originalPaint = textView.paint
        val font = textView.typeface ?: Typeface.DEFAULT

        // Copying the view's paint keeps the text size and settings, so bounds differ only by
        // typeface.
        return Paint(originalPaint).apply {
            typeface = Typeface.create(
                Typeface.DEFAULT,
                font.weight.coerceIn(1, 1000),
                font.isItalic
            )
        }
    }

    // Compares CJK sample glyphs between the view's paint and a default typeface of the same weight.
    private fun hasMissingGlyphs(textView: TextView): Boolean {
        val systemPaint = textView.paint
        val fontPaint = createFontPaint(textView)
        val testGlyphs = listOf('中', 'あ', '가')

        // any is inline, so the return true below exits hasMissingGlyphs directly and stops at the
        // first mismatch.
        return testGlyphs.any { glyph ->
            val glyphStr = glyph.toString()
            val systemHasGlyph = systemPaint.hasGlyph(glyphStr)
            val fontHasGlyph = fontPaint.hasGlyph(glyphStr)

            if (systemHasGlyph && !fontHasGlyph) {
                return true
            }

            if (systemHasGlyph) {
                val systemBounds = Rect().apply {
                    systemPaint.getTextBounds(glyphStr, 0, glyphStr.length, this)
                }
                val fontBounds = Rect().apply {
                    fontPaint.getTextBounds(glyphStr, 0, glyphStr.length, this)
                }

                // The diffs are Int pixel counts, so the 0.5f test fires on any difference. For
                // example, widths of 20 and 21 give 1, which returns true.
                val widthDiff = abs(systemBounds.width() - fontBounds.width())
                val heightDiff = abs(systemBounds.height() - fontBounds.height())

                return@any widthDiff > 0.5f || heightDiff > 0.5f
            }

            false
        }
    }

    fun isFallbackFontNeeded(textView: AutoFitTextView): Boolean {
        return runCatching {
            if (textView.typeface == null) {
                return@runCatching false
            }

            val fontPath = textView.fontPath
            if (fontPath != null) {
                // A cached false is non-null, so it is reused too. Views without fontPath are
                // measured on every call.
                fontCache[fontPath] ?: hasMissingGlyphs(textView).also {
                    fontCache[fontPath] = it
                }
            } else {
                hasMissingGlyphs(textView)
            }
        }.onFailure {
            Logger2.error(it)
        }.getOrDefault(false)
    }
}
