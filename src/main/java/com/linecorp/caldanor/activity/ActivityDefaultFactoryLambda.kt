/*
 * Exposes the activity's default ViewModelProvider.Factory as a no-argument function, read from
 * the activity on each call.
 */
package com.linecorp.caldanor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityDefaultFactoryLambda(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
