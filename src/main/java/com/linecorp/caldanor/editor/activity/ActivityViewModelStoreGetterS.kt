/*
 * Supplies the activity's ViewModelStore lazily, reading it again on every call.
 */
package com.linecorp.caldanor.editor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreGetterS(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
