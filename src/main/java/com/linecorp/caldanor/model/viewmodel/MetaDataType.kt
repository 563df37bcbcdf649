package com.linecorp.caldanor.model.viewmodel

import app.imageutil.WithLanguageName
import com.linecorp.caldanor.model.StickerMeta

fun WithLanguageName<StickerMeta>.getValueOf(metaDataType: MetaDataType): String {
    val title = when (metaDataType) {
        MetaDataType.Title -> value.title
        MetaDataType.Description -> value.description
    }
    // A missing title or description becomes an empty string.
    return title.orEmpty()
}
