/*
 * Maps country codes and locales onto the small set of language tags the app supports, falling
 * back to English.
 */
package app.extension

import java.util.Locale

private val traditionalChineseRegions = listOf("TW", "HK", "MO")
private val supportedLanguages = listOf("en", "ja", "th", "id")
val supportedLanguageTags = supportedLanguages + listOf("zh-tw")

private val thaiLocale = Locale("th", "TH")
private val indonesianLocale = Locale("id", "ID")

/**
 * Matching ignores case, e.g. "tw" gives TRADITIONAL_CHINESE; unknown codes give null.
 */
fun fromCountryCode(stringCountryCode: String): Locale? {
    val isoCountryCode = stringCountryCode.uppercase(Locale.ENGLISH)
    return when (isoCountryCode) {
        Locale.JAPAN.country -> Locale.JAPAN
        Locale.TRADITIONAL_CHINESE.country -> Locale.TRADITIONAL_CHINESE
        Locale.SIMPLIFIED_CHINESE.country -> Locale.SIMPLIFIED_CHINESE
        thaiLocale.country -> thaiLocale
        indonesianLocale.country -> indonesianLocale
        else -> null
    }
}

fun Locale.normalizeLanguage() =
    when (language) {
        "in" -> "id" // Indonesian; old language code
        "iw" -> "he" // Hebrew; old language code
        "ji" -> "yi" // Yiddish; old language code
        else -> language // language code not changed, don't reconstruct Locale object
    }

/**
 * Legacy codes are normalized first, so an "in" locale yields "id"; Chinese maps to "zh-tw" only
 * for TW, HK or MO, so zh-CN yields "en".
 */
fun Locale.toAppLanguageTag(): String {
    val language = normalizeLanguage()
    return when {
        language in supportedLanguages -> language
        language == "zh" && country in traditionalChineseRegions -> "zh-tw"
        else -> "en"
    }
}
