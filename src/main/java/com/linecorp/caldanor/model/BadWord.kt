/*
 * Serializable holder for a single word string, decoded by kotlinx.serialization.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class BadWord(
    val word: String,
)
