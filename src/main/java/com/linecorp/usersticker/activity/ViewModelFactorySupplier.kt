/*
 * Hands back the activity's default ViewModelProvider.Factory, fetched anew every time it is
 * invoked instead of cached.
 */
package com.linecorp.usersticker.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactorySupplier(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
