/*
 * Supplies CreationExtras for building ViewModels and prefers a producer given by the caller over
 * the activity's defaults.
 */
package com.linecorp.usersticker.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Return [CreationExtras] from [extrasProducer], or the default ones of [activity].
 */
internal class EditorActivityCreationExtrasProvider(
        private val extrasProducer: (() -> CreationExtras)?,
        private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The activity defaults are used only when no producer was given, and a producer's result
        // is returned as is.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
