/*
 * Pairs each CategoryType with the string resources for its edit screen's toolbar title and
 * header, plus a request code.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.annotation.StringRes
import com.linecorp.caldanor.model.CategoryType
import resources.R.string as Strings

enum class CategoryTypeForView(
    val categoryType: CategoryType,
    @StringRes val editScreenToolbarTitleResId: Int,
    @StringRes val editScreenHeaderResId: Int,
    val requestCode: Int
) {
    /**
     * Each entry carries a distinct request code.
     */
    Character(CategoryType.CHARACTER, Strings.edit_character_title, Strings.edit_character_header, 0xa),
    Taste(CategoryType.TASTE, Strings.edit_taste_title, Strings.edit_taste_header, 0x9)
}
