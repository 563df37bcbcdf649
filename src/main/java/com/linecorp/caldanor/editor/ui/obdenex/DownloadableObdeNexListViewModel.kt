/*
 * Extends ObdeNexViewModel with an observable item for the download in progress, stored in toolbar
 * form.
 */
package com.linecorp.caldanor.editor.ui.obdenex

import obdenex.viewmodel.ObdeNexViewModel
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import app.framecache.ObdeNexCache
import dratador.ObdeNexStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DownloadableObdeNexListViewModel(
    obdeNexRepository: ObdeNexStore,
    obdeNexFileManager: ObdeNexCache
) : ObdeNexViewModel(obdeNexRepository, obdeNexFileManager) {

    private val _currentDownloadingItem = MutableStateFlow<ObdeNexToolBarItem?>(null)
    val currentDownloadingItem: StateFlow<ObdeNexToolBarItem?> = _currentDownloadingItem.asStateFlow()

    /**
     * toToolBarItem runs only for a non-null item, and null clears the flow. StateFlow does not
     * re-emit when the new value equals the current one.
     */
    fun setDownloadingItem(item: ObdeNex?) {
        _currentDownloadingItem.value = item?.let(::toToolBarItem)
    }
}
