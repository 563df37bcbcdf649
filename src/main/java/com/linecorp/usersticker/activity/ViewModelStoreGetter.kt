/*
 * Returns the activity's ViewModelStore, read on each call instead of captured at construction.
 */
package com.linecorp.usersticker.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
