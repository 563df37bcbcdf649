/*
 * Maps category type strings to enum constants; getEnum returns null for any unmatched string.
 */
package com.linecorp.caldanor.model

enum class CategoryType(val type: String) {
    CHARACTER("character"),
    TASTE("taste");

    companion object {
        fun getEnum(type: String): CategoryType? =
                values().find { it.type == type }
    }
}
