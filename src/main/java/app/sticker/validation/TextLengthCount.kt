package app.sticker.validation

/**
 * Counts characters by code point; with [countFullWidthAsTwo] a full-width (East Asian wide)
 * character counts as two.
 */
internal fun textLength(text: String, countFullWidthAsTwo: Boolean): Int {
    var length = 0
    var index = 0
    while (index < text.length) {
        val codePoint = text.codePointAt(index)
        length += if (countFullWidthAsTwo && isFullWidth(codePoint)) 2 else 1
        index += Character.charCount(codePoint)
    }
    return length
}

private fun isFullWidth(codePoint: Int): Boolean {
    return codePoint in 0x1100..0x115F ||
        codePoint in 0x2E80..0xA4CF ||
        codePoint in 0xAC00..0xD7A3 ||
        codePoint in 0xF900..0xFAFF ||
        codePoint in 0xFE30..0xFE4F ||
        codePoint in 0xFF00..0xFF60 ||
        codePoint in 0xFFE0..0xFFE6 ||
        codePoint in 0x20000..0x3FFFD
}
