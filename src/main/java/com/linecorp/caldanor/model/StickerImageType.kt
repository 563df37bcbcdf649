/*
 * Sticker image kinds, each with a string value and maximum width and height limits.
 */
package com.linecorp.caldanor.model

enum class StickerImageType(val value: String, val maxWidth: Int, val maxHeight: Int) {
    MAIN("main", 240, 240),
    TAB("tab", 96, 74),
    STICKER("sticker", 370, 320);

    companion object {
        const val START_COUNT = 1
        /**
         * Yields maxCount two-digit strings counting from 1, e.g. 3 gives 01, 02, 03; zero gives
         * an empty list.
         */
        fun generateTypeNumbers(maxCount: Int) = (START_COUNT until maxCount + START_COUNT).map { "%02d".format(it) }
    }
}
