/*
 * Pairs a feature flag name and optional description with its Boolean value.
 */
package com.linecorp.caldanor.model

data class FeatureFlagItem(
    val name: String,
    val description: String?,
    val value: Boolean
)
