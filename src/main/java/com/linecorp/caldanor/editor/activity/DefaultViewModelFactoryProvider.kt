/*
 * Wraps the activity's default view-model factory as a function object, fetched from the activity
 * each time it is invoked.
 */
package com.linecorp.caldanor.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
