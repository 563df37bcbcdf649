/*
 * Connects the generation flow to the preview state. Each Status it receives is mapped item by
 * item through the view model's toPreviewItem, and the resulting list replaces stickerItems as a
 * whole.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class GenerateStickerCollector(
    private val viewModel: ObdeNexPackagePreviewViewModel,
) : FlowCollector<GenerateStaticStickerObdeNexPackageFlowUseCase.Status> {
    override suspend fun emit(value: GenerateStaticStickerObdeNexPackageFlowUseCase.Status) {
        viewModel.mutableUiState.update { currentState ->
            val items = value.items.map { itemStatus -> viewModel.run { itemStatus.toPreviewItem() } }
            currentState.copy(stickerItems = items)
        }
    }
}
