/*
 * A serializable postal address whose parts, postal code included, are all plain strings.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class ZipAddress(
    val pref: String,   // 都道府県
    val city: String,   // 市区町村
    val district: String,
    val ward: String,
    val town: String,   // 町名
    val zip: String,    // 郵便番号
)
