/*
 * Pairs a setting name with its boolean value.
 */
package com.linecorp.caldanor.model

data class FeatureFlagSettingItem(val name: String, val value: Boolean)
