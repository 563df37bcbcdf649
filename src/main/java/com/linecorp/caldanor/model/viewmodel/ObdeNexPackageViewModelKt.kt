/*
 * Converts package and meta network responses into UI models and picks a package title for the
 * device locale. The conversions are plain field copies, and each package's metas are mapped one
 * to one. The title lookup and the section visibility check then work on these UI models.
 */
@file:JvmName("ObdeNexPackageViewModelKt")

package com.linecorp.caldanor.model.viewmodel

import app.extension.toAppLanguageTag
import com.linecorp.caldanor.network.response.ObdeNexPackageMetaResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageResponse
import ralledor.ObdeNexMetaUIModel as ObdeNexMetaUiModel
import ralledor.ObdeNexPackageUiModel
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList

/**
 * Keeps the order of the responses, and an empty list gives an empty list.
 */
internal fun List<ObdeNexPackageResponse>.toObdeNexPackageUiModelList(): ImmutableList<ObdeNexPackageUiModel> {
    return map {
        it.toObdeNexPackageUiModel()
    }.toPersistentList()
}

private fun ObdeNexPackageResponse.toObdeNexPackageUiModel(): ObdeNexPackageUiModel {
    return ObdeNexPackageUiModel(
        id = id,
        thumbnailUrl = thumbnailUrl,
        isNew = isNew,
        metaUiModel = metas.toObdeNexMetaUiModel(),
    )
}

private fun List<ObdeNexPackageMetaResponse>.toObdeNexMetaUiModel(): List<ObdeNexMetaUiModel> {
    return map {
        it.toObdeNexMetaUiModel()
    }
}

private fun ObdeNexPackageMetaResponse.toObdeNexMetaUiModel(): ObdeNexMetaUiModel {
    return ObdeNexMetaUiModel(
        language = language,
        title = title,
    )
}

/**
 * Looks first for the default locale's app language tag, then for English, comparing
 * case-insensitively and taking the first match. For example, with metas (en, A) and (ja, B), the
 * tag "ja" gives B and the tag "fr" gives A. If neither matches and there is no en entry, it
 * returns an empty string.
 */
fun List<ObdeNexMetaUiModel>.getDisplayTitleByLocale(): String {
    val locale = java.util.Locale.getDefault()
    val localeLanguageTag = locale.toAppLanguageTag()

    val foundMetaTitle = firstOrNull { obdeNexMeta ->
        obdeNexMeta.language.equals(localeLanguageTag, ignoreCase = true)
    }?.title

    if (foundMetaTitle != null) {
        return foundMetaTitle
    }

    val fallbackLanguage = "en"
    val foundFallbackTitle = firstOrNull { obdeNexMeta ->
        obdeNexMeta.language.equals(fallbackLanguage, ignoreCase = true)
    }?.title

    if (foundFallbackTitle != null) {
        return foundFallbackTitle
    }

    return ""
}

/**
 * Whether the ObdeNex package section should be shown: always, unless packages were
 * loaded successfully and there are none.
 */
val ObdeNexPackagesUiState.shouldShowObdeNexPackageUiSection: Boolean
    get() = when (this) {
        is ObdeNexPackagesUiState.Success -> !obdeNexPackages.isEmpty()
        else -> true
    }
