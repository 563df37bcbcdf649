/*
 * Classifies strings by character traits: wide East Asian characters, surrogates, half-width kana,
 * line breaks and links.
 */
package app.extension

import android.icu.lang.UCharacter
import android.icu.lang.UProperty
import java.util.regex.Pattern

fun String.containsWideText(): Boolean {
    // Surrogates are treated as wide.
    return hasDoubleWidthChars() || containsSurrogates()
}

fun String.hasDoubleWidthChars(): Boolean {
    // Width is summed per UTF-16 char but compared with code points. A surrogate pair adds at
    // least two against one code point, so it also makes this true. Example: "aあ" sums to 3
    // against 2 code points.
    return computeEastAsianWidth() != codePointCount(0, this.length)
}

fun String.containsHalfWidthKana(): Boolean {
    // This range is the half-width katakana block, including its punctuation.
    return any { it in '\uFF61'..'\uFF9F' }
}

private val lineBreakPattern = "\r|\n".toRegex()

fun String.containsLineBreak(): Boolean {
    return contains(lineBreakPattern)
}

fun String.containsSurrogates(): Boolean {
    return any { it.isHighSurrogate() || it.isLowSurrogate() }
}

fun String.containsLink(): Boolean {
    return getLinkPattern().matcher(this).find()
}

fun String.computeEastAsianWidth(): Int {
    // Each char counts 2 when its East Asian width is Fullwidth or Wide and 1 otherwise.
    return toCharArray()
        .map { it.code }
        .map { codePoint ->
            UCharacter.getIntPropertyValue(codePoint, UProperty.EAST_ASIAN_WIDTH)
        }
        .sumOf { value ->
            if (value == UCharacter.EastAsianWidth.FULLWIDTH || value == UCharacter.EastAsianWidth.WIDE) 2 else 1
        }
}

internal fun getLinkPattern(): Pattern {
    return linkPattern.value
}

/**
 * Compiled once, on first use. It matches an alphanumeric scheme followed by "://", or a
 * case-insensitive "tel:", and then one or more URL characters.
 */
private val linkPattern = lazy {
    Pattern.compile(
        "((([A-Za-z0-9]+://)|(?i)tel:(?-i))" + "[-A-Za-z0-9+&@#/%?=~_()\\[\\]|!:,.]{1,})"
    )
}
