/*
 * Holds one agreedOn string as it is given, with no parsing or checks.
 */
package com.linecorp.caldanor.model

data class AgreedOn(
    val agreedOn: String
)
