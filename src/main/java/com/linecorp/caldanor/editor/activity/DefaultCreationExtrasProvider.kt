/*
 * Yields creation extras for view models: the supplied provider's extras when that provider is
 * non-null, else the activity's default creation extras.
 */
package com.linecorp.caldanor.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultCreationExtrasProvider(
    private val extrasProvider: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProvider?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
