package com.linecorp.caldanor.model

import app.extension.toAppLanguageTag
import java.util.Locale

// Falls back to the English entry when none matches the current locale.
fun List<ObdeNexPackageMetaDetail>.findByCurrentLocaleOrDefault() = run {
    // Match is exact against the tag; null if neither it nor "en" exists.
    val currentLocale = Locale.getDefault().toAppLanguageTag()
    find { detail ->
        detail.language == currentLocale
    } ?: find { detail ->
        detail.language == "en"
    }
}
