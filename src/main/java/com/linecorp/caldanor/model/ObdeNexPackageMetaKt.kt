/*
 * Picks the meta whose language matches the device's default locale, falls back to the "en" entry,
 * and returns null when neither exists.
 */
@file:JvmName("ObdeNexPackageMetaKt")

package com.linecorp.caldanor.model

import java.util.Locale

fun List<ObdeNexPackageMeta>.findByCurrentLocaleOrDefault(): ObdeNexPackageMeta? {
    val language = Locale.getDefault().language
    return find { it.language == language } ?:
            find { it.language == DEFAULT_LANGUAGE }
}

private const val DEFAULT_LANGUAGE = "en"
