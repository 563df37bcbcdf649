/*
 * Pairs a language string with a name that may be omitted when constructing.
 */
package com.linecorp.caldanor.model

data class Provider(
    val language: String,
    val name: String = ""
)
