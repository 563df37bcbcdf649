/*
 * Holds three mutable counters for brush, adjustment and filter usage, each defaulting to zero.
 */
package com.linecorp.caldanor.model.viewmodel

data class EditFeatureUsagePerStickerCount(
    var brushCount : Int = 0,
    var adjustmentCount : Int = 0,
    var filterCount : Int = 0
)
