package com.linecorp.caldanor.model.tracking

/**
 * Passes package, tap and sell plus maxCount to ActionEvent, so maxCount 5 gives sell5.
 */
class ActionEvent_Package_Tap_Sell(maxCount: Int) : ActionEvent("package", "tap", "sell${maxCount}")
