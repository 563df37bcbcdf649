/*
 * Models UI state as a sealed hierarchy: stateless singleton Loading and Error, and Success
 * carrying an immutable list of package UI models.
 */
package com.linecorp.caldanor.model.viewmodel

import ralledor.ObdeNexPackageUiModel
import kotlinx.collections.immutable.ImmutableList

sealed class ObdeNexPackagesUiState {
    object Loading : ObdeNexPackagesUiState()
    object Error : ObdeNexPackagesUiState()
    /**
     * As a data class, two Success states are equal when their lists hold equal elements.
     */
    data class Success(
        val obdeNexPackages: ImmutableList<ObdeNexPackageUiModel>
    ) : ObdeNexPackagesUiState()
    
}
