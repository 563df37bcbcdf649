/*
 * Lists AI image styles with their string values.
 */
package com.linecorp.caldanor.model

enum class GoogleAIStyle(val value: String) {
    JP_ANIME("jp_anime"),
    SKETCH("sketch"),
    CROCHET("crochet"),
    CUBISM("cubism");

    companion object {

        /**
         * Unknown or null values fall back to JP_ANIME.
         */
        fun from(value: String?): GoogleAIStyle =
            entries.firstOrNull { it.value == value } ?: JP_ANIME

    }
}
