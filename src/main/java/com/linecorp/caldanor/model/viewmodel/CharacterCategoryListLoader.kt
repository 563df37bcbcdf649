/*
 * Suspends to fetch character categories via getCharacterCategoryList, with no empty-list fallback
 * on failure.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.Category

private suspend fun PackagingViewModel.loadCharacterCategoryList(): List<Category> =
    getCharacterCategoryList()
