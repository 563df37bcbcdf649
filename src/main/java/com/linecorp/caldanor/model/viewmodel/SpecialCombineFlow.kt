// combineInternal is a published-but-internal helper of kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.linecorp.caldanor.model.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Combines the given flows into UiState values through the coroutines library's internal combine
 * helper.
 */
class SpecialCombineFlow(
    private val flows: Array<Flow<*>>,
) : Flow<MyInformationViewModel.UiState> {
    override suspend fun collect(collector: FlowCollector<MyInformationViewModel.UiState>) {
        // Each upstream flow writes its latest value into its slot of the factory's array, and the
        // transform runs only once every flow has emitted.
        collector.combineInternal(
            flows,
            SpecialCombineArrayFactory(flows),
            SpecialCombineTransform(),
        )
    }
}
