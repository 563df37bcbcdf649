package com.linecorp.caldanor.model.viewmodel

import app.imageutil.WithLanguageName
import android.content.Context
import androidx.annotation.StringRes
import app.sticker.validation.CompositeTextValidator.ValidationTarget
import com.linecorp.caldanor.model.StickerMeta
import app.R

fun WithLanguageName<StickerMeta>.getValueOf(metaDataType: MetaDataType): String {
    val title = when (metaDataType) {
        MetaDataType.Title -> value.title
        MetaDataType.Description -> value.description
    }
    // A missing title or description becomes an empty string.
    return title.orEmpty()
}

/**
 * The two texts of a package that are kept per language: the title and the description, with the
 * screens, limits and validation target of each.
 */
enum class MetaDataType(
    @StringRes val titleResId: Int,
    @StringRes val headerResId: Int,
    @StringRes val editTitleResId: Int,
    @StringRes val editHintResId: Int,
    val minCharacterCount: Int,
    val maxCharacterCount: Int,
    val validatorTargetBuilder: (StickerMeta) -> ValidationTarget,
) {
    Title(
        R.string.meta_title_list_title, R.string.meta_title_list_header, R.string.meta_title_edit_title,
        R.string.meta_title_edit_hint, 2, 40, { ValidationTarget.ShortStickerMetaTarget(it) },
    ),
    Description(
        R.string.meta_description_list_title, R.string.meta_description_list_header, R.string.meta_description_edit_title,
        R.string.meta_description_edit_hint, 10, 160, { ValidationTarget.LongStickerMetaTarget(it) },
    );

    /** The length rule shown above the text field of one language's text. */
    val editGuidanceTextProvider: (StickerMeta, Context) -> String = { _, context ->
        context.getString(R.string.meta_guide, minCharacterCount, maxCharacterCount)
    }
}
