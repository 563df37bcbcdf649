/*
 * Exposes an activity's ViewModelStore as a no-argument function and reads the store from the
 * activity on every call.
 */
package com.linecorp.usersticker.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides [ComponentActivity.getViewModelStore] of [activity].
 */
internal class EditorActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {

    override fun invoke() = activity.viewModelStore
}
