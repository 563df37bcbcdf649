/*
 * Exposes the activity's ViewModelStore as a no-argument function, looked up on the activity each
 * time.
 */
package com.linecorp.caldanor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreLambda(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
