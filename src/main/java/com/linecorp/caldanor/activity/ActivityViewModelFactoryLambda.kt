/*
 * Wraps the activity's default ViewModelProvider.Factory in a no-argument function; each
 * invocation asks the activity again rather than caching.
 */
package com.linecorp.caldanor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryLambda(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
