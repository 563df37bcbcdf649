/*
 * Supplies ViewModel creation extras lazily, reading them again on each call.
 */
package com.linecorp.caldanor.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityCreationExtrasGetterQ(
    private val extrasProvider: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A missing provider, or one that returns null, falls back to the activity's default
        // extras.
        return extrasProvider?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
