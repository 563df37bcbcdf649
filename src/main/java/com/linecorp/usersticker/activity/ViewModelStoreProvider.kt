/*
 * Gives the activity's current ViewModelStore, looked up every time the function is invoked.
 */
package com.linecorp.usersticker.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
