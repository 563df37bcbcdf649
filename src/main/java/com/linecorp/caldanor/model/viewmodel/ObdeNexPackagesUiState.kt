package com.linecorp.caldanor.model.viewmodel

import ralledor.ObdeNexPackageUiModel
import kotlinx.collections.immutable.ImmutableList as c_2

/**
 * Sealed, so an exhaustive when over this state must handle Loading, Error and Success.
 */
sealed class ObdeNexPackagesUiState {
    object Loading : ObdeNexPackagesUiState()
    object Error : ObdeNexPackagesUiState()
    data class Success(
        val obdeNexPackages: c_2<ObdeNexPackageUiModel>
    ) : ObdeNexPackagesUiState()
    
}
