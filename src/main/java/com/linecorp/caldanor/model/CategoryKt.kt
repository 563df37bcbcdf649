/*
 * Finds the list's entry with the same id and returns its display name, or empty if none matches.
 */
@file:JvmName("CategoryKt")

package com.linecorp.caldanor.model

fun List<Category>.getDisplayName(category: Category): String {
    val selectedCategory = find { it.id == category.id }

    return selectedCategory?.getDisplayName() ?: ""
}
