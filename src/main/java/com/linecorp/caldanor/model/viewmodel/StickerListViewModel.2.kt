package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.viewmodel.StickerListViewModel.UiEffect
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow

suspend fun MutableStateFlow<PersistentList<UiEffect>>.add(
    uiEffect: UiEffect,
) {
    // Builds a new list with the effect appended last, so effects stay in arrival order.
    this.emit((this.value + uiEffect).toPersistentList())
}
