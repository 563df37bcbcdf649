/*
 * Fetches the taste category list by delegating to the given PackagingViewModel.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.Category

internal suspend fun loadTasteCategoryList(model: PackagingViewModel): List<Category> =
    model.getTasteCategoryList()
