/*
 * Supplies the activity's ViewModelStore, fetched fresh per call rather than held in a field.
 */
package com.linecorp.usersticker.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
