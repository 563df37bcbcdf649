/*
 * The settings sheet's output settings plus flags for the loop and smoothness options.
 */
package app.editor.settings

import output.OutputSettings

data class SettingSheetState(
    val outputSettings: OutputSettings,
    val enableLoopSetting: Boolean,
    val isSmoothnessAvailable: Boolean,
)
