/*
 * Ties each language code to its guidance-text string resource; getEnum returns the entry whose
 * code matches exactly, else null.
 */
package com.linecorp.caldanor.model

import androidx.annotation.StringRes
import resources.R.string as StringIds

enum class LanguageType(val code: String, @StringRes val guidanceTextId: Int) {
    ENGLISH("en", StringIds.caldaNorGuideLanguageText4),
    OTHER("", StringIds.caldaNorGuideLanguageText5);

    companion object {
        fun getEnum(code: String ) = values().find { it.code == code }
    }
}
